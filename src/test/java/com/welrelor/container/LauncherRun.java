package com.welrelor.container;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does (the manifest's application, then its launcher activity),
 * prints what the screen shows and what app start sent to Analytics, and saves a screenshot to
 * target/launcher.png. Not part of the default test run: {@code mvn test -Dtest=LauncherRun}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherRun {
  @Test
  public void start() throws Exception {
    LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
    // The decor view, so the screenshot covers the whole window.
    View root = activity.getWindow().getDecorView();

    System.out.println("== Analytics at app start");
    System.out.print(LauncherActivityTest.analyticsLines());
    System.out.println("== Screen");
    print(root);

    // Size comes from the laid-out decor view. Native graphics mode is what lets draw() produce
    // real pixels.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The path is relative to the working directory, and the target folder must already exist.
    try (OutputStream out = new FileOutputStream("target/launcher.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("== Screenshot: target/launcher.png");
  }

  /**
   * Depth first, shown views only. A hidden group returns before its children are visited. Button
   * is tested before TextView because Button extends TextView.
   */
  private static void print(View view) {
    if (!view.isShown())
      return;
    if (view instanceof Button)
      System.out.println("button shown: " + ((Button) view).getText());
    else if (view instanceof TextView)
      System.out.println("text: " + ((TextView) view).getText().toString().replace('\n', ' '));
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        print(((ViewGroup) view).getChildAt(i));
  }
}
