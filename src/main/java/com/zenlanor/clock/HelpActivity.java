/*
 * Shows the help list on a themed screen whose toolbar back icon closes it, and opens the feedback
 * screen from its feedback view. The list adapter receives both this activity and the application
 * context.
 */
package com.zenlanor.clock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.zenlanor.clock.log.ThemeResources;

/**
 * 帮助
 */
public class HelpActivity extends ActionBarActivity
		implements View.OnClickListener {
	/**
	 * Titles and contents are paired by position: help_title1 goes with help_content1, and
	 * help_title2 with help_content2.
	 */
	static final int[] helpTitles = { R.string.help_title1,
		R.string.help_title2};
	static final int[] helpContents = { R.string.help_content1,
		R.string.help_content2};
	protected Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(ThemeResources.getThemeStyle());
		setContentView(R.layout.fragment_help_new);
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
		// Only the feedback view is given this activity as its click listener.
		findViewById(R.id.feedback).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.help_list);
		listView.setAdapter(new HelpActivityAdapter(this, getApplicationContext()));
	}

	@Override
	public void onClick(View v) {
		// Clicks on any other view are ignored.
		switch (v.getId()) {
		case R.id.feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		default:
			break;
		}
	}
}
