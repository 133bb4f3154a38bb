// Stand-in for the Welrelor keyboard app's activator provider (a host program, not rebuilt here),
// served at ContainerContract.WELRELOR_ACTIVATOR. Tests and runs register it with Robolectric.
// update answers ActivateResult.OK, or the code that a test's own call set, and keeps the values
// it was given.
package com.welrelor.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welrelor.container.contract.ContainerContract;

public class ActivatorProvider extends ContentProvider {
  private static int result = ContainerContract.ActivateResult.OK;
  private static ContentValues lastValues;

  public static void setResult(int code) {
    result = code;
  }

  public static ContentValues getLastValues() {
    return lastValues;
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    lastValues = values;
    return result;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return null;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }
}
