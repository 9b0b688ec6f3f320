/*
 * Declares the setters a dialog view offers for its colors, fonts, text sizes, backgrounds, button
 * texts and button visibility, so a caller can style the dialog without touching its view
 * hierarchy; DialogView implements each of them.
 */
package app.dialog;

import android.graphics.Typeface;

public interface DialogUi {

	void setViewBackgroundColor(int color);

  void setViewBackgroundResource(int resource);

  void setTitleText(String title);

  void setTitleTextFontFace(Typeface typeface);

  void setTitleTextColor(int color);

  void setDialogDescriptionText(String description);

  void setTextFontFace(Typeface typeface);

  void setTextColor(int color);

  void setTextSize(int size);

  void setButtonFontFace(Typeface typeface);

  void setHeaderTextSize(int size);

  void setHeaderTextLineColor(int color);

  void setHeaderBackgroundColor(int color);

  void setHeaderBackgroundResource(int resource);

  void setButtonTextColor(int color);

  void setButtonTextSize(int size);

  void setButtonBackgroundColor(int color);

  void setButtonBackgroundResource(int resource);

  void setCancelBtnBackgroundColor(int color);

  void setCancelBtnBackgroundResource(int resource);

  void setButtonHeight(int height);

  /**
   * The values are in the Android order left, top, right, bottom, and DialogView gives the same
   * four values to both buttons.
   */
  void setButtonMargins(int left, int top, int right, int bottom);

  void setCancelButtonText(String cancelText);

  void setDoneButtonText(String okText);

  /**
   * Takes a View visibility constant such as View.GONE; DialogView applies it to the done button
   * alone.
   */
  void setDoneBtnVisibility(int visibility);
}
