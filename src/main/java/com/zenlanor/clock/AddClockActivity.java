/*
 * Hosts the add-clock screen: it shows the fragment selected by switchFragment(4101), themes the
 * save button, and forwards save taps and the back key to observers as codes 2 and 4.
 */
package com.zenlanor.clock;

import android.os.Bundle;
import android.view.View;

import com.zenlanor.clock.log.ThemeResources;

public class AddClockActivity extends BaseActionBarActivity implements View.OnClickListener {


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_add_clock);
    findViewById(R.id.title_save).setOnClickListener(this);
    findViewById(R.id.title_save).setBackgroundDrawable(ThemeResources.getThemeDrawable());
    switchFragment(4101);

    setNavigationClickListener(new ActionBarClickListener(this));
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.title_save:
        notifyObservers(2);
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // super.onBackPressed is not called, so back does not finish the activity here; observers only
    // receive code 4.
    notifyObservers(4);
  }
}
