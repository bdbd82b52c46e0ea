#!/bin/bash
# Compiles the app's and the support libraries' resources: R.java for each package, and a resource apk for Robolectric.
set -e
cd "$(dirname "$0")"
T=$(realpath -m "${1:-target}")
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
for a in $T/aar/*.aar; do d=${a%.aar}; rm -rf $d; mkdir -p $d; (cd $d && unzip -q -o $a); done
mkdir -p $T/classes $T/test-classes
for j in $T/aar/*/classes.jar; do out=$T/classes; [[ $j == */test-* ]] && out=$T/test-classes; unzip -q -o $j -d $out -x 'META-INF/*'; done
args=()
for d in $T/aar/[!t]*/res; do [ -d "$d" ] && args+=(-S "$d"); done
pkgs=$(for m in $T/aar/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' $m; done | paste -sd: -)
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.zenlanor.clock
P
