/*
 * Fragment showing a fixed list of four about items and a tappable logo. titleIds and iconIds are
 * parallel arrays indexed by list position, and each row stores its position as a tag so one click
 * handler can branch on it: 0 opens a social page, 1 starts HelpActivity, 2 opens the localization
 * project page in a browser, 3 shows the rating dialog. Tapping the logo eight times shows a toast
 * with the version code and channel id.
 */
package com.zenlanor.clock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.clock.log.DeviceUtils;
import com.zenlanor.clock.service.RateManager;
import com.zenlanor.clock.time.AppInfo;
import com.zenlanor.clock.ui.MarkerInterface;
import com.zenlanor.clock.ui.StickyLayout;

import java.util.List;

public class AboutFragment extends Fragment implements View.OnClickListener, MarkerInterface {
    /**
     * 存放关于里面的名称
     */
    int titleIds[] = new int[] {
            R.string.about_facebook,  R.string.help,
            R.string.about_localization, R.string.rate_dialog_ok
    };

    /**
     * 存放关于里面的图标
     */
    int iconIds[] = new int[] {
            R.drawable.about_ic_facebook,
            R.drawable.about_ic_privacy,
            R.drawable.about_ic_language,
            R.drawable.about_ic_rate
    };

    private RecyclerView recyclerView;

    private StickyLayout stickyLayout;

    private AboutAdapter adapter;

    /**
     * logo的点击次数，点击满8下时显示版本信息
     */
    int clickCount = 1;

    /**
     * Inner adapter that reads the fragment's arrays and calls the fragment's getActivity,
     * startActivity and getString.
     */
    public class AboutAdapter extends RecyclerView.Adapter{
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public ImageView iconImage;
            public ViewHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.aboutName);
                iconImage = (ImageView) view.findViewById(R.id.about_image_ic);
            }
        }

        private int offset = 0;

        /**
         * 用row_aboutlist作为每一行的布局
         */
        private int layoutId = R.layout.row_aboutlist;

        private Context context;
        public AboutAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Row count follows titleIds alone.
            return titleIds.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layoutId, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder)holder;
            int id = titleIds[position];

            viewHolder.nameText.setText(id);//设置名称
            // The click handler casts this tag back to Integer, so it must stay the boxed
            // position.
            viewHolder.itemView.setTag(position);//将位置设置为tag
            viewHolder.iconImage.setImageResource(iconIds[position]);//设置图标
            //子项目点击事件
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    switch ((Integer)v.getTag()) {
                        case 0://点击Facebook项目
                            /// 需要考虑Facebook的app是否安装,没有则调用浏览器
                            if(AppInfo.isOverseas()){ // 判断国内还是国外
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
                                PackageManager packageManager = getActivity().getPackageManager();
                                List <ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);//检测手机中是否安装Facebook的应用
                                if (resolveInfoList != null && resolveInfoList.size() > 0){//说明本机安装了Facebook的应用
                                    startActivity(intent);
                                } else {
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/100000000000000"));//调用浏览器
                                    resolveInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                    if (resolveInfoList != null && resolveInfoList.size() > 0) {
                                        startActivity(intent);
                                    }
                                }
                            }
                            else{
                                // This branch launches the web page without a resolve check and
                                // turns any launch failure into a toast.
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/100000000000000"));//调用浏览器
                                try {
                                    startActivity(intent);
                                }catch(Exception e){
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            getString(R.string.about_broswer_not_exist),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case 1://点击隐私声明,启动HelpActivity
                            intent = new Intent(getActivity(),HelpActivity.class);
                            getActivity().startActivity(intent);
                            break;
                        case 2://点击本地化
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://crowdin.com/project/sample-app"));//调用浏览器
                            try {
                                startActivity(intent);
                            }catch(Exception e){
                                Toast.makeText(getActivity().getApplicationContext(),
                                        getString(R.string.about_broswer_not_exist),
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 3://点击评分
                            // A new RateManager is built on the application context for each tap,
                            // while the dialog is shown over the activity.
                            RateManager rateManager = new RateManager(getActivity().getApplicationContext());
                            rateManager.showRateDialog(getActivity(), true);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root takes default layout params instead of
        // ones from the container.
        View view = inflater.inflate(R.layout.fragment_about, null);

        stickyLayout = (StickyLayout) view.findViewById(R.id.sticky_layout);
        // The fragment registers itself as the sticky layout's MarkerInterface.
        stickyLayout.setMarkerInterface(this);

        view.findViewById(R.id.logo).setOnClickListener(this);//设置logo的点击事件

        recyclerView = (RecyclerView) view.findViewById(R.id.about_list);

        //设置关于listView 的布局样式
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new AboutAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logo: {
                if(clickCount >= 8) {
                    clickCount = 1;
                    Context context = getActivity();
                    // The version text is rebuilt from DeviceUtils on each qualifying tap and
                    // shown through a custom toast layout, not the default toast view.
                    String versionText = "Ver:" + DeviceUtils.getVersionCode(getActivity()) + ",Channel:" + DeviceUtils.getChannelId(getActivity());
                    Toast toast = new Toast(context);//新建一个Toast
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View toastView = inflater.inflate(R.layout.toast_layout, null);
                    TextView tipLayoutText = (TextView) toastView.findViewById(R.id.toast_tips);
                    tipLayoutText.setText(versionText);
                    toast.setView(toastView);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();
                }else{
                    clickCount++;
                }
                break;
            }
        }
    }

}
