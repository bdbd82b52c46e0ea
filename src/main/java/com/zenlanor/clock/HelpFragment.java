/*
 * Fragment form of the help screen. It inflates the help layout, fills its list through
 * HelpFragmentAdapter and opens FeedbackActivity from the feedback view through its host activity.
 */
package com.zenlanor.clock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 帮助
 */
public class HelpFragment extends Fragment
		implements View.OnClickListener {
	static final int[] helpTitles = { R.string.help_title1,
		R.string.help_title2};
	static final int[] helpContents = { R.string.help_content1,
		R.string.help_content2};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's own root layout parameters are not applied.
		View view = inflater.inflate(R.layout.fragment_help, null);
		view.findViewById(R.id.feedback).setOnClickListener(this);
		ListView listView = (ListView) view.findViewById(R.id.help_list);
		listView.setAdapter(new HelpFragmentAdapter(this, getActivity().getApplicationContext()));
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback:
			// Uses getActivity(), so the fragment must still be attached when the click arrives.
			getActivity().startActivity(new Intent(getActivity(), FeedbackActivity.class));
			break;
		default:
			break;
		}
	}
}
