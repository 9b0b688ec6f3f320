/*
 * Collects dialog styling in fields through chained setters. build() then applies all of them at
 * once to a new DialogView, styles the OK and No buttons, and wraps the view in a Dialog.
 * setContent, show and dismiss work on the view and dialog that build() stored, so build() has to
 * run before them, since those fields are null until then. The DialogView receives this builder in
 * its constructor, and onDoneClicked and onCancelClicked forward to the DialogListener given at
 * construction. Setters called after build() change only the fields, so they take effect on the
 * next build().
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import brarora.ViewIds;

/**
 * Collects the look of a DialogView, builds it into a Dialog and passes its button clicks on to the
 * DialogListener. Font names are asset file names.
 */
public class DialogBuilder {

  /**
   * OK is accepted, the No button declined.
   */
  public interface DialogListener {
    void onDeclined();

    void onAccepted();
  }

  /**
   * Used both to create the view and the dialog and to open the font assets.
   */
  private final Context context;
  private final DialogListener listener;
  private String titleFont;
  private String buttonFont;
  private int titleColor = Color.BLACK;
  private int backgroundColor = Color.WHITE;
  private int titleSize = 20;
  private int messageColor = Color.BLACK;
  private int messageSize = 16;
  /**
   * Stroke width in pixels for both buttons' outlines in styleButton; it is not applied to the
   * dialog itself.
   */
  private int borderWidth;
  private int positiveButtonTextColor = Color.BLACK;
  private int negativeButtonTextColor = Color.BLACK;
  private int positiveButtonColor = Color.LTGRAY;
  private int negativeButtonColor = Color.LTGRAY;
  private int buttonTextSize = 16;
  private int buttonBorderColor = Color.TRANSPARENT;
  /**
   * Left, top, right, bottom in pixels, the order styleButton reads them in; all zero by default.
   */
  private int[] buttonPadding = new int[4];
  /**
   * Corner radius in pixels for both button backgrounds; 0 gives square corners.
   */
  private int buttonCornerRadius;
  private DialogView dialogView;
  private Dialog dialog;

  /**
   * Package-private, so code outside app.dialog gets a builder through DialogFactory.create.
   */
  DialogBuilder(Context context, DialogListener listener) {
    this.context = context;
    this.listener = listener;
  }

  public DialogBuilder setTitleFont(String titleFont) {
    this.titleFont = titleFont;
    return this;
  }

  public DialogBuilder setButtonFont(String buttonFont) {
    this.buttonFont = buttonFont;
    return this;
  }

  public DialogBuilder setTitleColor(int titleColor) {
    this.titleColor = titleColor;
    return this;
  }

  public DialogBuilder setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
    return this;
  }

  public DialogBuilder setTitleSize(int titleSize) {
    this.titleSize = titleSize;
    return this;
  }

  public DialogBuilder setMessageColor(int messageColor) {
    this.messageColor = messageColor;
    return this;
  }

  public DialogBuilder setMessageSize(int messageSize) {
    this.messageSize = messageSize;
    return this;
  }

  public DialogBuilder setBorderWidth(int borderWidth) {
    this.borderWidth = borderWidth;
    return this;
  }

  public DialogBuilder setPositiveButtonTextColor(int positiveButtonTextColor) {
    this.positiveButtonTextColor = positiveButtonTextColor;
    return this;
  }

  public DialogBuilder setNegativeButtonTextColor(int negativeButtonTextColor) {
    this.negativeButtonTextColor = negativeButtonTextColor;
    return this;
  }

  public DialogBuilder setPositiveButtonColor(int positiveButtonColor) {
    this.positiveButtonColor = positiveButtonColor;
    return this;
  }

  public DialogBuilder setNegativeButtonColor(int negativeButtonColor) {
    this.negativeButtonColor = negativeButtonColor;
    return this;
  }

  public DialogBuilder setButtonTextSize(int buttonTextSize) {
    this.buttonTextSize = buttonTextSize;
    return this;
  }

  public DialogBuilder setButtonBorderColor(int buttonBorderColor) {
    this.buttonBorderColor = buttonBorderColor;
    return this;
  }

  public DialogBuilder setButtonPadding(int left, int top, int right, int bottom) {
    this.buttonPadding = new int[]{left, top, right, bottom};
    return this;
  }

  public DialogBuilder setButtonCornerRadius(int buttonCornerRadius) {
    this.buttonCornerRadius = buttonCornerRadius;
    return this;
  }

  /**
   * Makes the DialogView with the collected look and puts it into a Dialog.
   */
  public DialogBuilder build() {
    // Each build() makes a new view and a new dialog, dropping the references to any earlier ones.
    dialogView = new DialogView(context, this);
    dialogView.setViewBackgroundColor(backgroundColor);
    dialogView.setHeaderBackgroundColor(backgroundColor);
    dialogView.setTitleTextColor(titleColor);
    dialogView.setHeaderTextSize(titleSize);
    // The header line color follows the title color; there is no separate setter for it.
    dialogView.setHeaderTextLineColor(titleColor);
    dialogView.setTextColor(messageColor);
    dialogView.setTextSize(messageSize);
    dialogView.setButtonTextSize(buttonTextSize);
    if (titleFont != null) {
      dialogView.setTitleTextFontFace(Typeface.createFromAsset(context.getAssets(), titleFont));
    }
    if (buttonFont != null) {
      dialogView.setButtonFontFace(Typeface.createFromAsset(context.getAssets(), buttonFont));
    }
    // styleButton casts these views to TextView, so both ids must name TextView-based views.
    styleButton(dialogView.findViewById(ViewIds.OkButton), positiveButtonColor, positiveButtonTextColor);
    styleButton(dialogView.findViewById(ViewIds.NoButton), negativeButtonColor, negativeButtonTextColor);

    dialog = new Dialog(context);
    // A window feature has to be requested before setContentView, or the platform throws.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Back presses and outside touches do not close it, so it ends through the buttons or
    // dismiss().
    dialog.setCancelable(false);
    dialog.setContentView(dialogView);
    if (dialog.getWindow() != null) {
      // A transparent window background means only the DialogView's own background is seen.
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    return this;
  }

  private void styleButton(View button, int color, int textColor) {
    // Each call makes its own drawable, so the two buttons can differ in fill color while sharing
    // radius, stroke and padding.
    GradientDrawable background = new GradientDrawable();
    background.setColor(color);
    background.setCornerRadius(buttonCornerRadius);
    background.setStroke(borderWidth, buttonBorderColor);
    button.setBackground(background);
    button.setPadding(buttonPadding[0], buttonPadding[1], buttonPadding[2], buttonPadding[3]);
    ((TextView) button).setTextColor(textColor);
  }

  /**
   * Fills in the title, the message and the two button texts.
   */
  public void setContent(ShareLinks content) {
    // Needs build() first, since dialogView is null before it; the positive text goes to the done
    // button and the negative text to the cancel button.
    dialogView.setTitleText(content.getTitle());
    dialogView.setDialogDescriptionText(content.getMessage());
    dialogView.setDoneButtonText(content.getPositiveText());
    dialogView.setCancelButtonText(content.getNegativeText());
  }

  public void show() {
    dialog.show();
  }

  public void dismiss() {
    dialog.dismiss();
  }

  void onCancelClicked() {
    listener.onDeclined();
  }

  void onDoneClicked() {
    listener.onAccepted();
  }
}
