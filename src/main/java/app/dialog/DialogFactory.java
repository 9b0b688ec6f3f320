/*
 * Only way for code outside the package to get a DialogBuilder, whose constructor is
 * package-private.
 */
package app.dialog;

import android.content.Context;

/**
 * Starts a DialogBuilder; its build() makes the dialog.
 */
public class DialogFactory {

  public static DialogBuilder create(Context context, DialogBuilder.DialogListener listener) {
    return new DialogBuilder(context, listener);
  }
}
