/*
 * Builds and shows one-off dialogs in the fullHeightDialog style from two layouts: custom_dialog,
 * whose text field is pass_txt, and simple_custom_dialog, which has a header and
 * simple_dialog_edit_text. Each method inflates a fresh Dialog, looks up views after
 * setContentView, hides the parts it does not use, wires any buttons and calls show; nothing is
 * kept between calls. The accept buttons share one pattern: on click they swap in the caller's
 * listener, fire it with performClick, then dismiss. A separate helper enlarges an ImageView's
 * touch area through its parent.
 */
package com.pellerel.bamovil.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.ExitApplication;

public class UIUtils {

    /**
     * Text-only dialog: the text field, button group and both buttons are hidden, so the dialog
     * offers no button and closes only through the Dialog's own cancel handling.
     */
    public static void showSimpleDialog(Context context, int text){

        final Dialog dialog = new Dialog(context, R.style.fullHeightDialog);
        // findViewById on the dialog only finds these ids after setContentView; calling it earlier
        // returns null and the setVisibility calls below would throw.
        dialog.setContentView(R.layout.custom_dialog);
        TextView txtText = ((TextView) dialog.findViewById(R.id.simple_dialog_text));
        txtText.setText(text);

        EditText pass = (EditText) dialog.findViewById(R.id.pass_txt);
        pass.setVisibility(View.GONE);

        LinearLayout ln = (LinearLayout) dialog.findViewById(R.id.group_btn);
        ln.setVisibility(View.GONE);

        Button btnAccept = (Button) dialog.findViewById(R.id.accept_btn);
        btnAccept.setVisibility(View.GONE);

        Button btnCancel = (Button) dialog.findViewById(R.id.cancel_btn);
        btnCancel.setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * Same as the int version but hides only group_btn and the text field, leaving the individual
     * buttons' visibility to the layout.
     */
    public static void showSimpleDialog(Context context, String text){

        final Dialog dialog = new Dialog(context, R.style.fullHeightDialog);
        dialog.setContentView(R.layout.custom_dialog);
        TextView txtText = ((TextView) dialog.findViewById(R.id.simple_dialog_text));
        txtText.setText(text);

        EditText pass = (EditText) dialog.findViewById(R.id.pass_txt);
        pass.setVisibility(View.GONE);

        LinearLayout ln = (LinearLayout) dialog.findViewById(R.id.group_btn);
        ln.setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * With accept_btn true, the group and Accept are shown and Accept just dismisses; otherwise
     * the whole group is hidden. Cancel is hidden either way.
     */
    public static void showSimpleDialog(Context context, String text, boolean accept_btn){

        final Dialog dialog = new Dialog(context, R.style.fullHeightDialog);
        dialog.setContentView(R.layout.custom_dialog);
        TextView txtText = ((TextView) dialog.findViewById(R.id.simple_dialog_text));
        txtText.setText(text);

        EditText pass = (EditText) dialog.findViewById(R.id.pass_txt);
        pass.setVisibility(View.GONE);

        final Button btnCancel = (Button) dialog.findViewById(R.id.cancel_btn);
        btnCancel.setVisibility(View.GONE);

        if(accept_btn) {
            final LinearLayout ln = (LinearLayout) dialog.findViewById(R.id.group_btn);
            ln.setVisibility(View.VISIBLE);

            final Button btnAccept = (Button) dialog.findViewById(R.id.accept_btn);
            btnAccept.setVisibility(View.VISIBLE);
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
        else{
            final LinearLayout ln = (LinearLayout) dialog.findViewById(R.id.group_btn);
            ln.setVisibility(View.GONE);
        }

        dialog.show();
    }

    /**
     * Header shows dialog_header_atention in the red color resource; the body takes a string
     * resource id. Uses simple_custom_dialog, so the input to hide is simple_dialog_edit_text, not
     * pass_txt.
     */
    public static void showErrorDialog(Context context, int text){

        final Dialog dialog = new Dialog(context, R.style.fullHeightDialog);
        dialog.setContentView(R.layout.simple_custom_dialog);
        TextView txtText = ((TextView) dialog.findViewById(R.id.simple_dialog_text));
        TextView txtHeader = (TextView) dialog.findViewById(R.id.simple_dialog_header);
        txtHeader.setText(R.string.dialog_header_atention);
        // The color is read through the context from ExitApplication.get(), not the passed
        // context.
        txtHeader.setTextColor(ExitApplication.get().getResources().getColor(R.color.red));
        txtHeader.setVisibility(View.VISIBLE);
        txtText.setText(text);

        EditText edTxt = (EditText) dialog.findViewById(R.id.simple_dialog_edit_text);
        edTxt.setVisibility(View.GONE);

        LinearLayout ln = (LinearLayout) dialog.findViewById(R.id.group_btn);
        ln.setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * Mirror of showErrorDialog with the dialog_header_sent text in green.
     */
    public static void showSuccessDialog(Context context, int text){

        final Dialog dialog = new Dialog(context, R.style.fullHeightDialog);
        dialog.setContentView(R.layout.simple_custom_dialog);
        TextView txtText = ((TextView) dialog.findViewById(R.id.simple_dialog_text));
        TextView txtHeader = (TextView) dialog.findViewById(R.id.simple_dialog_header);
        txtHeader.setText(R.string.dialog_header_sent);
        txtHeader.setTextColor(ExitApplication.get().getResources().getColor(R.color.green));
        txtHeader.setVisibility(View.VISIBLE);
        txtText.setText(text);

        EditText edTxt = (EditText) dialog.findViewById(R.id.simple_dialog_edit_text);
        edTxt.setVisibility(View.GONE);

        LinearLayout ln = (LinearLayout) dialog.findViewById(R.id.group_btn);
        ln.setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * Resolves the string resource through context and delegates: false gives Accept only, true
     * adds Cancel.
     */
    public static void showSimpleDialog(Context context, int text, final View.OnClickListener onClickListener, boolean both_buttons){
        if(!both_buttons){
            showSimpleCustomDialog(context, context.getString(text), onClickListener);
        }
        else {
            showSimpleCustomDialog(context, context.getString(text), onClickListener, true);
        }
    }

    /**
     * Uses simple_custom_dialog without setting the header, unlike showSimpleCustomDialog, which
     * uses custom_dialog. A null listener still leaves Accept working as a plain dismiss.
     */
    public static void showSimpleDialog(Context context, String text, final View.OnClickListener onClickListener){

        final Dialog dialog = new Dialog(context, R.style.fullHeightDialog);
        dialog.setContentView(R.layout.simple_custom_dialog);
        TextView txtText = ((TextView) dialog.findViewById(R.id.simple_dialog_text));
        txtText.setText(text);

        EditText edTxt = (EditText) dialog.findViewById(R.id.simple_dialog_edit_text);
        edTxt.setVisibility(View.GONE);

        LinearLayout ln = (LinearLayout) dialog.findViewById(R.id.group_btn);
        ln.setVisibility(View.VISIBLE);

        final Button btnAccept = (Button) dialog.findViewById(R.id.accept_btn);
        btnAccept.setVisibility(View.VISIBLE);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hand the click over to the caller's listener before closing
                if (onClickListener != null) {
                    // Replacing the listener and then calling performClick runs the caller's
                    // listener synchronously, with the button as its view; the dialog is dismissed
                    // right after, so the swapped-in listener is not reached again through this
                    // dialog.
                    btnAccept.setOnClickListener(onClickListener);
                    btnAccept.performClick();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same as the four-argument version with both_buttons false: cancel is hidden and only Accept
     * is shown.
     */
    public static void showSimpleCustomDialog(Context context, String text, final View.OnClickListener onClickListener) {
        final Dialog dialog = new Dialog(context, R.style.fullHeightDialog);
        dialog.setContentView(R.layout.custom_dialog);
        TextView txtText = ((TextView) dialog.findViewById(R.id.simple_dialog_text));
        txtText.setText(text);
        EditText edTxt = (EditText) dialog.findViewById(R.id.pass_txt);
        edTxt.setVisibility(View.GONE);
        LinearLayout ln = (LinearLayout) dialog.findViewById(R.id.group_btn);
        ln.setVisibility(View.VISIBLE);
        final Button btnAccept = (Button) dialog.findViewById(R.id.accept_btn);
        btnAccept.setVisibility(View.VISIBLE);

        // Same listener swap as above; if onClickListener throws, dismiss is skipped and Accept
        // keeps the caller's listener.
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    btnAccept.setOnClickListener(onClickListener);
                    btnAccept.performClick();
                }
                dialog.dismiss();
            }
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.cancel_btn);
        btnCancel.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * With both_buttons true, Cancel is shown too. Cancel only dismisses and never calls
     * onClickListener.
     */
    public static void showSimpleCustomDialog(Context context, String text, final View.OnClickListener onClickListener, boolean both_buttons) {

        final Dialog dialog = new Dialog(context, R.style.fullHeightDialog);
        dialog.setContentView(R.layout.custom_dialog);
        TextView txtText = ((TextView) dialog.findViewById(R.id.simple_dialog_text));
        txtText.setText(text);

        EditText edTxt = (EditText) dialog.findViewById(R.id.pass_txt);
        edTxt.setVisibility(View.GONE);

        LinearLayout ln = (LinearLayout) dialog.findViewById(R.id.group_btn);
        ln.setVisibility(View.VISIBLE);

        final Button btnAccept = (Button) dialog.findViewById(R.id.accept_btn);
        btnAccept.setVisibility(View.VISIBLE);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    btnAccept.setOnClickListener(onClickListener);
                    btnAccept.performClick();
                }
                dialog.dismiss();
            }
        });
        // Cancel's dismiss listener is set regardless of both_buttons; only its visibility depends
        // on the flag.
        final Button btnCancel = (Button) dialog.findViewById(R.id.cancel_btn);
        if(!both_buttons){
            btnCancel.setVisibility(View.GONE);
        }
        else{
            btnCancel.setVisibility(View.VISIBLE);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              dialog.dismiss();
            }
        });

        dialog.show();

    }



    /**
     * Widens the image's tappable area by posting to its parent, so the work runs later on the UI
     * thread once layout has placed the image and getHitRect reports real bounds; the image must
     * already have a View parent.
     */
    public static void ampliarAreaTouch( final ImageView btnMenu ) {
        final View parent = (View)btnMenu.getParent();
        parent.post(new Runnable() {
            public void run() {
                final Rect r = new Rect();
                btnMenu.getHitRect(r);
                // Grows the rect by 100 pixels on every side: a hit rect of (10, 20, 58, 68)
                // becomes (-90, -80, 158, 168), a 248 by 248 area. Units are raw pixels, not dp.
                r.top -= 100;
                r.left -= 100;
                r.bottom += 100;
                r.right += 100;
                // A view holds one TouchDelegate, so this replaces any delegate already set on the
                // parent, including one for another child.
                parent.setTouchDelegate( new TouchDelegate( r , btnMenu));
            }
        });
    }


}
