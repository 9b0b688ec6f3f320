/*
 * Abstract base for dialog click handlers that declares no members of its own.
 */
package com.ixmezo.photoblender;

import android.content.DialogInterface;

abstract class AbstractDialogClickListener implements DialogInterface.OnClickListener {
}
