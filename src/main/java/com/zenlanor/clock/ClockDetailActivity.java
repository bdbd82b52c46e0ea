/*
 * Shows one clock's details and lets the user open an editor for it, then tells its caller whether
 * anything changed. onCreate reads the clock from the starting intent, keeps its alert time in
 * calendar and moves the clock's own alert time back by its ahead minutes. bindViews then fills
 * the toolbar, the edit button and the detail views. The edit button starts EditClockActivity for
 * a result. onActivityResult either passes a deletion straight back, or takes the edited clock,
 * recomputes its alert time from calendar, sets modified and binds the views again. Each exit goes
 * through finishWithResult, which reports RESULT_OK only when modified is true.
 */
package com.zenlanor.clock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.clock.ClockDisplay;
import com.zenlanor.clock.clock.ClockManager;
import com.zenlanor.clock.log.ThemeResources;
import com.melnykov.fab.FloatingActionButton;

import java.util.Calendar;

/**
 * 闹钟详情页面
 */
public class ClockDetailActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * The clock on show; onActivityResult replaces it with the edited copy.
     */
    private Clock clock;

    private FloatingActionButton editButton;

    /**
     * Holds the alert time as it arrived, before the ahead minutes are subtracted. It is only set
     * in onCreate and is the base passed to computeAlertTime after each edit.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Set when an edit changes the clock or the clock is deleted; it decides whether
     * finishWithResult reports RESULT_OK.
     */
    private boolean modified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置闹钟主题
        setTheme(ThemeResources.getThemeLightStyle());
        // 设置布局页面
        setContentView(R.layout.activity_clock_detail);
        // 获取闹钟详情页面数据
        clock = getIntent().getParcelableExtra("intent_extra_clock");
        // With no clock there is nothing to show, so the screen closes before any view is bound.
        if (clock != null) {
            // 获取闹钟提醒时间
            calendar.setTimeInMillis(clock.getAlertTime());
            // The ahead minutes are subtracted once, before anything is shown, so the summary and
            // the editor both get the alert time as stored. With 10 ahead minutes, 10 * 60 * 1000 =
            // 600000 ms is subtracted, so an alert handed on as 08:00 is kept as 07:50.
            clock.setAlertTime((clock.getAlertTime() - (clock.getAheadMinutes() * 60 * 1000)));
            bindViews();
        } else {
            finish();
        }
    }

    @SuppressWarnings("deprecation")
    private void bindViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_navigation);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(null);
            }
        });
        toolbar.setBackgroundColor(ThemeResources.getThemeColor());
        // 修改闹钟详情页面编辑按钮，跳转闹钟编辑页面
        editButton = (FloatingActionButton) findViewById(R.id.edit_button);
        editButton.setOnClickListener(this);
        // 设置闹钟按钮背景颜色
        editButton.setColorNormal(ThemeResources.getAccentColor());
        editButton.setColorPressed(ThemeResources.getAccentPressedColor());
        editButton.setColorRipple(ThemeResources.getAccentMediumColor());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editButton
                .getLayoutParams();
        editButton.setLayoutParams(layoutParams);

        ImageView stateImageView = (ImageView) findViewById(R.id.clock_detail_state);
        stateImageView.setImageResource(ClockDisplay.getClockIcon(clock, true));
        TextView labelTextView = (TextView) findViewById(R.id.clock_lable);
        labelTextView.setText(clock.getLabel());

        TextView summaryTextView = (TextView) findViewById(R.id.clock_summary);
        summaryTextView.setText(
                ClockDisplay.getClockSummary(getApplicationContext(), clock));

        // The ahead-minutes row only appears for a positive value; zero or less hides it with
        // GONE, so it takes no space.
        if (clock.getAheadMinutes() > 0) {
            findViewById(R.id.clock_ahead_minutes_layout)
                    .setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.clock_ahead_minutes))
                    .setText(ClockDisplay.getReminderLabel(clock.getAheadMinutes()));
        } else {
            findViewById(R.id.clock_ahead_minutes_layout)
                    .setVisibility(View.GONE);
        }

        ImageView aheadIcon = (ImageView) findViewById(R.id.clock_detail_ahead_icon);
        // The active reminder icon needs both an alert time not yet past and an enabled clock; a
        // past alert or a disabled clock shows the closed icon.
        if (clock.getAlertTime() >= System.currentTimeMillis() && clock.isEnabled()) {
            aheadIcon.setImageResource(R.drawable.clock_detail_ic_reminder);
        } else {
            aheadIcon.setImageResource(R.drawable.clock_detail_ic_reminder_closed);
        }
        findViewById(R.id.clock_detial_top_layout)
                .setBackgroundColor(ThemeResources.getThemeColor());
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 闹钟设置后闹钟详情页面显示更新
        if (resultCode == Activity.RESULT_OK && data != null) {
            // For a deleted clock the editor's intent is forwarded as it is, so the caller also
            // sees the deletion flag.
            if (data.getBooleanExtra("intent_extra_clock_deleted", false)) {
                modified = true;
                finishWithResult(data);
            } else {
                Clock newClock = data.getParcelableExtra("intent_extra_clock");
                if (newClock != null) {
                    // Clocks whose type period is 8193 keep the alert time the editor returned;
                    // all others get it recomputed with calendar as the base.
                    if (newClock.getTypePeriod() != 8193) {
                        ClockManager clockManager = new ClockManager(getApplicationContext());
                        newClock.setAlertTime(clockManager.computeAlertTime(newClock, calendar));
                    } 
                    // A change is detected by comparing the toString output of the old and new
                    // clock, so only fields that appear in that text count.
                    if (!newClock.toString().equals(clock.toString())) {
                        modified = true;
                    }
                    clock = newClock;
                    bindViews();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_button:
                // 闹钟设置页面
                Intent intent = new Intent(getApplicationContext(),
                        EditClockActivity.class);
                intent.putExtra("clock", clock);
                // The editor's answer comes back through onActivityResult.
                startActivityForResult(intent, 12290);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(null);
    }

    /**
     * When modified is false no result is set, so the caller gets the default cancelled result.
     */
    final void finishWithResult(Intent data) {
        if (modified) {
            // 没有修改时，直接结束Activity，不用返回RESULT
            if (data != null) {
                setResult(Activity.RESULT_OK, data);
            } else {
                setResult(Activity.RESULT_OK);
            }
        }
        finish();
    }
}
