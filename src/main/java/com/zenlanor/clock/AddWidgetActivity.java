/*
 * Shows the add-widget layout under the current theme style, with a toolbar whose navigation icon
 * finishes the activity and whose background uses the theme color.
 */
package com.zenlanor.clock;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zenlanor.clock.log.ThemeResources;

public class AddWidgetActivity extends ActionBarActivity {

  protected Toolbar toolbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme is set before setContentView so the inflated views pick it up.
    setTheme(ThemeResources.getThemeStyle());
    setContentView(R.layout.fragment_add_widget);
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

  }
}
