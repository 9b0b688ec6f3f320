/*
 * Builds a dialog body by inflating a layout into this RelativeLayout. Its setters then look up
 * each child by id and change that child's text, color, font, size, background, height, margins or
 * visibility. The constructor stores the builder weakly and inflates before returning, so every
 * setter can find its views as soon as the object exists. The two buttons forward clicks to the
 * builder's onCancelClicked and onDoneClicked, but only while the builder is still reachable; once
 * it has been collected, a click does nothing.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import brarora.ViewIds;
import brarora.LayoutIds;

import java.lang.ref.WeakReference;

/**
 * The type Dialog view.
 */
public class DialogView extends RelativeLayout
    implements DialogUi {

  /**
   * This is a raw WeakReference, so each use casts the referent back to DialogBuilder.
   */
  WeakReference listenerRef;

  public DialogView(Context context, DialogBuilder listener) {

    super(context);

    listenerRef = new WeakReference(listener);

    initViews(context);
  }

  @Override public void setButtonMargins(int left, int top, int right, int bottom) {

    // The cast assumes the done button's parent is a ConstraintLayout; any other parent in the
    // layout would throw ClassCastException here.
    ConstraintLayout.LayoutParams layoutParams =
        (ConstraintLayout.LayoutParams) ((TextView) findViewById(ViewIds.OkButton)).getLayoutParams();

    layoutParams.setMargins(left, top, right, bottom);

    ((TextView) findViewById(ViewIds.OkButton)).setLayoutParams(layoutParams);
    ((TextView) findViewById(ViewIds.OkButton)).requestLayout();

    // The cancel button gets the same margins in pixels; for example, setButtonMargins(8, 0, 8, 0)
    // leaves 8 px on the left and right of both buttons.
    layoutParams = (ConstraintLayout.LayoutParams) ((TextView) findViewById(ViewIds.NoButton)).getLayoutParams();

    layoutParams.setMargins(left, top, right, bottom);

    ((TextView) findViewById(ViewIds.NoButton)).setLayoutParams(layoutParams);
    ((TextView) findViewById(ViewIds.NoButton)).requestLayout();
  }

  /**
   * Init views.
   *
   * @param context the context
   */
  public void initViews(Context context) {
    final LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // attachToRoot is true, so the inflated children hang directly under this view, which is why
    // the setters can call findViewById on this; no setter finds its views before this runs.
    inflater.inflate(LayoutIds.DialogLayout, this, true);

    // The builder is fetched at click time, not when the listener is set, so a builder collected
    // later is noticed and skipped.
    findViewById(ViewIds.NoButton).setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if ((listenerRef.get() != null)) {
          ((DialogBuilder) listenerRef.get()).onCancelClicked();
        }
      }
    });
    findViewById(ViewIds.OkButton).setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if ((listenerRef.get() != null)) {
          ((DialogBuilder) listenerRef.get()).onDoneClicked();
        }
      }
    });
  }

  /**
   * Colors only the done button; the cancel button has its own setCancelBtnBackgroundColor.
   */
  @Override public void setButtonBackgroundColor(int color) {

    findViewById(ViewIds.OkButton).setBackgroundColor(color);
  }

  @Override public void setButtonBackgroundResource(int resource) {

    findViewById(ViewIds.OkButton).setBackgroundResource(resource);
  }

  @Override public void setButtonFontFace(Typeface typeface) {
    ((AppCompatTextView) findViewById(ViewIds.OkButton)).setTypeface(typeface);
    ((AppCompatTextView) findViewById(ViewIds.NoButton)).setTypeface(typeface);
  }

  /**
   * height is in pixels, as LayoutParams.height is, so LayoutParams.MATCH_PARENT (-1) and
   * WRAP_CONTENT (-2) also work; both buttons get the same value.
   */
  @Override public void setButtonHeight(int height) {

    ConstraintLayout.LayoutParams layoutParams =
        (ConstraintLayout.LayoutParams) ((TextView) findViewById(ViewIds.OkButton)).getLayoutParams();

    layoutParams.height = height;

    ((TextView) findViewById(ViewIds.OkButton)).setLayoutParams(layoutParams);
    ((TextView) findViewById(ViewIds.OkButton)).requestLayout();

    layoutParams = (ConstraintLayout.LayoutParams) ((TextView) findViewById(ViewIds.NoButton)).getLayoutParams();

    layoutParams.height = height;

    ((TextView) findViewById(ViewIds.NoButton)).setLayoutParams(layoutParams);
    ((TextView) findViewById(ViewIds.NoButton)).requestLayout();
  }

  /**
   * Unlike the background setters, this text color goes to both buttons at once.
   */
  @Override public void setButtonTextColor(int color) {
    ((AppCompatTextView) findViewById(ViewIds.NoButton)).setTextColor(color);
    ((AppCompatTextView) findViewById(ViewIds.OkButton)).setTextColor(color);
  }

  /**
   * size is read as dp, so a value of 16 is drawn 32 pixels tall on a screen with density 2.0;
   * both buttons get it.
   */
  @Override public void setButtonTextSize(int size) {

    ((AppCompatTextView) findViewById(ViewIds.OkButton)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);

    ((AppCompatTextView) findViewById(ViewIds.NoButton)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
  }

  @Override public void setCancelBtnBackgroundColor(int color) {
    findViewById(ViewIds.NoButton).setBackgroundColor(color);
  }

  @Override public void setCancelBtnBackgroundResource(int resource) {
    findViewById(ViewIds.NoButton).setBackgroundResource(resource);
  }

  @Override public void setCancelButtonText(String cancelText) {
    ((AppCompatTextView) findViewById(ViewIds.NoButton)).setText(cancelText);
  }

  /**
   * This method is not part of DialogUi, so callers need a DialogView reference to reach it; it
   * shows or hides the whole cancel button, not only its text.
   */
  public void setCloseBtnTextVisibility(int visibility) {
    findViewById(ViewIds.NoButton).setVisibility(visibility);
  }

  /**
   * This is the same view that setTextColor, setTextFontFace and setTextSize style.
   */
  @Override public void setDialogDescriptionText(String description) {
    ((AppCompatTextView) findViewById(ViewIds.DescriptionTxt)).setText(description);
  }

  @Override public void setDoneBtnVisibility(int visibility) {
    findViewById(ViewIds.OkButton).setVisibility(visibility);
  }

  @Override public void setDoneButtonText(String okText) {
    ((AppCompatTextView) findViewById(ViewIds.OkButton)).setText(okText);
  }

  @Override public void setHeaderBackgroundColor(int color) {
    findViewById(ViewIds.HeaderView).setBackgroundColor(color);
  }

  @Override public void setHeaderBackgroundResource(int resource) {
    findViewById(ViewIds.HeaderView).setBackgroundResource(resource);
  }

  /**
   * Sets the background of the LinePrimary view, so the line takes the color as a solid fill.
   */
  @Override public void setHeaderTextLineColor(int color) {
    findViewById(ViewIds.LinePrimary).setBackgroundColor(color);
  }

  /**
   * The size is in dp, converted the same way as in setButtonTextSize.
   */
  @Override public void setHeaderTextSize(int size) {
    ((AppCompatTextView) findViewById(ViewIds.HeaderText)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
  }

  @Override public void setTextColor(int color) {
    ((AppCompatTextView) findViewById(ViewIds.DescriptionTxt)).setTextColor(color);
  }

  @Override public void setTextFontFace(Typeface typeface) {

    ((AppCompatTextView) findViewById(ViewIds.DescriptionTxt)).setTypeface(typeface);
  }

  /**
   * Affects only the description text; the header and button sizes have their own setters.
   */
  @Override public void setTextSize(int size) {

    ((AppCompatTextView) findViewById(ViewIds.DescriptionTxt)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,
        size);
  }

  @Override public void setTitleText(String title) {
    ((AppCompatTextView) findViewById(ViewIds.HeaderText)).setText(title);
  }

  @Override public void setTitleTextColor(int color) {
    ((AppCompatTextView) findViewById(ViewIds.HeaderText)).setTextColor(color);
  }

  @Override public void setTitleTextFontFace(Typeface typeface) {
    ((AppCompatTextView) findViewById(ViewIds.HeaderText)).setTypeface(typeface);
  }

  /**
   * Targets the MainView child rather than this RelativeLayout, so this wrapper keeps its own
   * background.
   */
  @Override public void setViewBackgroundColor(int color) {
    findViewById(ViewIds.MainView).setBackgroundColor(color);
  }

  @Override public void setViewBackgroundResource(int resource) {
    findViewById(ViewIds.MainView).setBackgroundResource(resource);
  }
}
