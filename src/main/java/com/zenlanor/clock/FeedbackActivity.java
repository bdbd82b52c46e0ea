/*
 * Collects a feedback message and a contact email and posts them, with device details, to the
 * feedback endpoint. onCreate sets up the toolbar, keeps submit disabled while the message is
 * empty, opens the keyboard after a short delay and measures both fields so a tap elsewhere hides
 * the keyboard. onClick checks the message and email on the UI thread. A background thread then
 * adds device data, posts the form and reports back through runOnUiThread. A ret of 200 calls
 * run(), which thanks the user and finishes unless the activity is stopped, which paused tracks.
 */
package com.zenlanor.clock;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.clock.log.DeviceIdUtils;
import com.zenlanor.clock.log.DeviceUtils;
import com.zenlanor.clock.log.ThemeResources;
import com.zenlanor.clock.net.ApiClient;
import com.zenlanor.clock.net.ServerConfig;
import com.zenlanor.clock.settings.AppSettings;
import com.zenlanor.clock.time.AppInfo;
import com.zenlanor.clock.time.Callback;
import com.zenlanor.clock.time.MediaUtils;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class FeedbackActivity extends ActionBarActivity
        implements android.view.View.OnClickListener, Callback {
    protected Toolbar toolbar;
    EditText contentEditText;

    EditText emailEditText;

    TextView submitButton;

    View rootView;

    /**
     * Bounds of the message field, set on its first layout; null until then.
     */
    Rect contentRect;

    /**
     * Bounds of the email field, set the same way.
     */
    Rect emailRect;

    InputMethodManager inputMethodManager;

    /**
     * Stores the uuid, so every submission from this install reuses the same one.
     */
    AppSettings preferences;

    /**
     * True between onStop and onResume. run() checks it, so a success reply that arrives while the
     * screen is stopped neither shows a toast nor finishes.
     */
    boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置闹钟主题，主题颜色引用ThemeResources类
        setTheme(ThemeResources.getThemeStyle());
        setContentView(R.layout.fragment_feedback);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_navigation);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        toolbar.setBackgroundColor(ThemeResources.getThemeColor());

        rootView = findViewById(R.id.feedback_root);
        submitButton = (TextView) findViewById(R.id.feedback_submit_btn);
        submitButton.setBackgroundDrawable(ThemeResources.getThemeDrawable());
        submitButton.setOnClickListener(this);
        // Starts disabled because the message field is empty; the text watcher below enables it as
        // soon as the field holds text.
        submitButton.setEnabled(false);

        contentEditText = (EditText) findViewById(R.id.feedback_content_et);
        emailEditText = (EditText) findViewById(R.id.feedback_email_et);
        // The message field takes focus first, so the delayed keyboard request below opens on it.
        contentEditText.setFocusable(true);
        contentEditText.requestFocus();
        contentEditText.setFocusableInTouchMode(true);
        
        // The keyboard request runs on a Timer thread 300 ms after onCreate; the thread ends after
        // it. Any exception is swallowed, so a failure here cannot crash the screen.
        final Timer keyboardTimer = new Timer();
        keyboardTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	keyboardTimer.cancel();
            	try {
            		InputMethodManager imm = (InputMethodManager) contentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            	    imm.showSoftInput(contentEditText, 0);
            	}catch(Exception e) {
            		
            	}
            }
        }, 300);

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Checks only for empty text, so a message of spaces enables the button; onClick
                // rejects that case later.
                if (TextUtils.isEmpty(s)) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Adds the top of the window's visible frame to the field's top and bottom, so a field at
        // top 120 under a frame starting at 50 is stored as 170.
        contentEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                FeedbackActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                contentRect = new Rect(contentEditText.getLeft(), contentEditText.getTop() + rect.top, contentEditText.getRight(), contentEditText.getBottom() + rect.top);
                // Removing the listener keeps only the bounds from the first layout; later layout
                // changes do not update them.
                contentEditText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        emailEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                FeedbackActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                emailRect = new Rect(emailEditText.getLeft(), emailEditText.getTop() + rect.top, emailEditText.getRight(), emailEditText.getBottom() + rect.top);
                emailEditText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Hides the keyboard on a press outside both fields. No press hides it until both bounds
        // are measured, and returning false lets the touch reach other handlers.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (contentRect != null && !contentRect.contains((int) event.getX(), (int) event.getY())) {
                        if (emailRect != null && !emailRect.contains((int) event.getX(), (int) event.getY())) {
                            inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                        }
                    }
                }
                return false;
            }
        });

        // Used by the touch listener and by onClick to hide the keyboard.
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        preferences = new AppSettings(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 留存分析统计
        FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        FlurryAgent.onEndSession(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.feedback_submit_btn:
		    // The keyboard is hidden before any check, so a rejected submission closes it too.
		    inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
		    final Map<String, String> map = new HashMap<String, String>();
		    String content = null;
		    if (contentEditText.getText()!= null)
		        content = contentEditText.getText().toString();
		    // Only a message that is non-empty and not all whitespace gets past this check;
		    // anything else ends at the feedback_can_not_be_empty toast.
		    if (!TextUtils.isEmpty(content) && (TextUtils.isEmpty(content) || content.trim().length() != 0)) {
	        // The limit is checked on the trimmed text, so leading and trailing spaces don't
	        // count; 501 characters left after trimming are rejected.
	        if (!TextUtils.isEmpty(content) && content.trim().length() > 500) {
	            Toast.makeText(FeedbackActivity.this, getString(R.string.content_not_more_500), Toast.LENGTH_LONG).show();
	        } else {
	            String email = null;
	            if (emailEditText.getText() != null)
	                email = emailEditText.getText().toString();
	            // The email is required: an empty or all-whitespace value shows
	            // email_can_not_be_empty and nothing is sent.
	            if (!TextUtils.isEmpty(email) && (TextUtils.isEmpty(email) || email.trim().length() != 0)) {
	                if (!TextUtils.isEmpty(email)) {
	                    // A non-empty email that fails the format check stops here with its own
	                    // toast; only one that passes is put into the form.
	                    if (!MediaUtils.isValidEmail(email)) {
	                        Toast.makeText(this, getString(R.string.email_format_incorrect), Toast.LENGTH_LONG).show();
	                        return;
	                    }
	                    map.put("email", email);
	                }
	                // Without a network only the net_err toast is shown and the form is never
	                // posted.
	                if (!MediaUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, getString(R.string.net_err), Toast.LENGTH_LONG).show();
	                } else {
	                    // Removes only the exact lowercase tags <script> and </script>; the rest
	                    // of the message is sent as typed.
	                    map.put("message", content.replaceAll("<script>", "").replaceAll("</script>", ""));
	                    // The device lookups and the post run off the UI thread; every toast and
	                    // the final finish are sent back through runOnUiThread.
	                    new Thread(){
	                        @Override
	                        public void run() {
	                            try{
	                                String hardcode = DeviceIdUtils.getAndroidId(getApplicationContext());
	                                map.put("hardcode", hardcode);

	                                // The uuid is made once with UUID.randomUUID and saved, so
	                                // later submissions send the same value.
	                                String uuid = preferences.getUuid();
	                                if(TextUtils.isEmpty(uuid)){
	                                    uuid = UUID.randomUUID().toString();
	                                    preferences.setUuid(uuid);
	                                }
	                                map.put("uuid", uuid);

	                                map.put("phone_app_id", "15");
	                                int channelId = DeviceUtils.getChannelId(FeedbackActivity.this);
	                                map.put("channel", String.valueOf(channelId));
	                                String macAddress = DeviceIdUtils.getMacAddress(FeedbackActivity.this);
	                                map.put("mac_addr", macAddress);
	                                String release = android.os.Build.VERSION.RELEASE;
	                                map.put("release",release);
	                                String versionName = DeviceUtils.getVersionName(FeedbackActivity.this);
	                                map.put("version", versionName);
	                                String brand = android.os.Build.BRAND;
	                                String model = android.os.Build.MODEL;
	                                map.put("model", brand+":"+model);
	                                String region = Locale.getDefault().getLanguage();
	                                map.put("region",region);
	                                int systemVersion = DeviceUtils.getSdkVersion();
	                                map.put("sdk",String.valueOf(systemVersion));

	                                String pkgName = "com.zenlanor.clock";
	                                map.put("pkg_name", pkgName);

	                                // The request start is reported only while the activity is not
	                                // finishing, but onRequestFinished in the finally block runs
	                                // in every case.
	                                if(!isFinishing()){
	                                    AppInfo.onRequestStart(FeedbackActivity.this);
	                                }


	                                ApiClient client = new ApiClient();
	                                String url = ServerConfig.baseUrl+"/passport/feedback.action";
	                                String results = client.postForm(url, map);
	                                // An empty response shows net_err. A ret other than 200 shows
	                                // the server's message (net_err without one), and ret 200
	                                // thanks the user and closes the screen through run().
	                                if(!TextUtils.isEmpty(results)){
	                                    JSONObject jsonObject = new JSONObject(results);
	                                    JSONObject dataObject = jsonObject.optJSONObject("data");
	                                    // optInt gives 0 when ret is missing, which takes the same
	                                    // path as any other code but 200.
	                                    int ret = dataObject.optInt("ret");
	                                    if(ret==200){
	                                        runOnUiThread(new Runnable() {
	                                            @Override
	                                            public void run() {
	                                                FeedbackActivity.this.run();
	                                            }
	                                        });
	                                    }else{
	                                        JSONObject messageObject = jsonObject.optJSONObject("message");
	                                        // If the message object or its text is missing,
	                                        // net_err is shown instead.
	                                        String message = messageObject == null ? null : messageObject.optString("text", null);
	                                        if(TextUtils.isEmpty(message)){
	                                            message = getString(R.string.net_err);
	                                        }
	                                        // Toasts must be shown on the UI thread
	                                        final String toastMessage = message;
	                                        runOnUiThread(new Runnable() {
	                                            @Override
	                                            public void run() {
	                                                Toast.makeText(FeedbackActivity.this,toastMessage,Toast.LENGTH_LONG).show();
	                                            }
	                                        });
	                                    }
	                                }else{
	                                    runOnUiThread(new Runnable() {
	                                        @Override
	                                        public void run() {
	                                            Toast.makeText(FeedbackActivity.this,getString(R.string.net_err),Toast.LENGTH_LONG).show();
	                                        }
	                                    });
	                                }
	                            }catch(ClientProtocolException e){
	                                e.printStackTrace();
	                            } catch (Exception e) {
	                                    e.printStackTrace();
	                                    runOnUiThread(new Runnable() {
	                                        @Override
	                                        public void run() {
	                                            Toast.makeText(FeedbackActivity.this,getString(R.string.net_err),Toast.LENGTH_LONG).show();
	                                        }
	                                    });
	                            }finally {
	                                // Runs whether the post succeeded, failed or returned an error
	                                // code.
	                                AppInfo.onRequestFinished(FeedbackActivity.this);
	                            }
	                        }
	                    }.start();
	                }
	            } else {
	                Toast.makeText(this, getString(R.string.email_can_not_be_empty), Toast.LENGTH_LONG).show();
	            }
	        }
		    } else {
                Toast.makeText(this, getString(R.string.feedback_can_not_be_empty), Toast.LENGTH_LONG).show();
		    }
		    break;
        }
    }

    @Override
    public final void run() {
        if (!paused) {
            Toast.makeText(FeedbackActivity.this,
                    getString(R.string.thanks_for_feedback), Toast.LENGTH_LONG)
                    .show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
