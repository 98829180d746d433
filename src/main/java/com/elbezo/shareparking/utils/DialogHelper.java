/*
 * Builds and shows the app's alert, choice and progress dialogs using the support AlertDialog
 * builder and ProgressDialog. Most entry points inflate a layout or pass texts, then call
 * createTitleDialog, createMessageDialog or createChoiceDialog. Those three share one pattern:
 * return null for a null context, add a button only when its text is non-empty, and show the
 * dialog only when the context is an Activity that is not finishing. A dialog built from any other
 * context comes back unshown. Callers keep the returned dialog for later dismissal, and
 * dismissSafely accepts null or hidden dialogs.
 */
package com.elbezo.shareparking.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder2;

import java.util.List;

public class DialogHelper {
    /**
     * Positive-button callback that also carries a checkbox state; showParkConfirmDialog is the
     * method that fills isChecked.
     */
    public interface CheckClickListener {
        void onCheckedClick(DialogInterface dialog, int which, boolean isChecked);
    }

    /**
     * Puts an arbitrary content view under a title. Null or empty button text leaves that button
     * out. Passing "" for both, as the layout-driven dialogs below do, leaves only the controls
     * inside the view itself.
     */
    public static AlertDialog createTitleDialog(Context context, CharSequence title, View view,
                                                CharSequence positiveText, final OnClickListener positiveListener,
                                                CharSequence negativeText, final OnClickListener negativeListener,
                                                OnCancelListener onCancelListener) {
        if (context == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogAlertTheme);
        builder.setTitle(title);
        builder.setView(view);
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }

        if (onCancelListener != null) {
            builder.setOnCancelListener(onCancelListener);
        }

        AlertDialog dialog = builder.create();
        // A non-Activity context, such as the application, gets the dialog back unshown, and the
        // outside-touch setting below is then not applied either.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialog.show();
                // Outside touches no longer cancel the dialog. The back key still does, since the
                // builder leaves the dialog cancelable, and that cancel reaches onCancelListener.
                dialog.setCanceledOnTouchOutside(false);
            }
        }
        return dialog;
    }

    /**
     * Same as createMessageDialog with no cancel listener, so a back press closes the dialog
     * without notifying either button listener.
     */
    public static AlertDialog createConfirmDialog(Context context, CharSequence title, CharSequence message, CharSequence positiveText,
                                                  final OnClickListener positiveListener,
                                                  CharSequence negativeText, final OnClickListener negativeListener) {
        return createMessageDialog(context, title, message, positiveText, positiveListener, negativeText, negativeListener, null);
    }

    /**
     * Plain-text variant of createTitleDialog: the message goes through setMessage instead of a
     * custom view. The button, cancel and show rules are the same.
     */
    public static AlertDialog createMessageDialog(Context context, CharSequence title, CharSequence message, CharSequence positiveText,
                                                  final OnClickListener positiveListener, CharSequence negativeText, final OnClickListener negativeListener,
                                                  OnCancelListener onCancelListener) {
        if (context == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogAlertTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }

        if (onCancelListener != null) {
            builder.setOnCancelListener(onCancelListener);
        }

        AlertDialog dialog = builder.create();
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
            }
        }

        return dialog;
    }


    /**
     * Uses fixed title and button labels. With isTipOneButton true the negative text is "", so
     * only the confirm button appears. Otherwise a cancel button with no listener just closes the
     * dialog.
     */
    public static AlertDialog showTipDialog(Context context, boolean isTipOneButton, CharSequence message,
                                            DialogInterface.OnClickListener positiveListener) {
        return createConfirmDialog(context, "提示", message, "确定", positiveListener,
                isTipOneButton ? "" : "取消", null);
    }

    /**
     * The title argument is not used. The message fills the message view. The
     * layout's own views act as buttons, so the builder buttons are disabled with "".
     */
    public static Dialog showEtcSuccessDialog(Context context, String title, String message,
                                              final DialogInterface.OnClickListener onPositiveButtonClick,
                                              final DialogInterface.OnClickListener onNegativeButtonClick) {
        // The inflated view becomes the whole dialog body, so its tv_upload and tv_cancel views
        // stand in for dialog buttons.
        View view = LayoutInflater.from(context).inflate(R.layout.etc_success_dialog, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_msg);
        TextView tvUpload = (TextView) view.findViewById(R.id.tv_upload);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

        tvMessage.setText(message);

        // A back press is reported as a negative click, so the caller handles it the same way as a
        // tap on the cancel view.
        final Dialog dialog = DialogHelper.createTitleDialog(context, "", view, "", null, "", null,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onNegativeButtonClick.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });

        tvUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not fire onCancel, so a tap on a layout view reaches exactly one
                // callback and not the cancel path as well.
                dialog.dismiss();
                if (onPositiveButtonClick != null) {
                    onPositiveButtonClick.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onNegativeButtonClick != null) {
                    onNegativeButtonClick.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });

        return dialog;
    }

    /**
     * Summarises what the account still holds: open orders, balance, coupons and e-tickets. The
     * figures decide which message and which action views appear.
     */
    public static Dialog showLogoutVerifyDialog(Context context, int orderCount, double balance, double couponCount, int eticket,
                                                final DialogInterface.OnClickListener onPositiveButtonClick,
                                                final DialogInterface.OnClickListener onNegativeButtonClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.logout_verify_dialog, null);
        TextView tvOrder = (TextView) view.findViewById(R.id.tv_order);
        TextView tvBalance = (TextView) view.findViewById(R.id.tv_balance);
        TextView tvCoin = (TextView) view.findViewById(R.id.tv_coin);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tvSure = (TextView) view.findViewById(R.id.tv_sure);
        TextView tvLogout = (TextView) view.findViewById(R.id.tv_logout);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvSpace = (TextView) view.findViewById(R.id.tv_space);
        View vDivider = view.findViewById(R.id.divider_logout);

        // Order and e-ticket counts are shown as given, followed by a count suffix.
        tvOrder.setText(String.valueOf(orderCount) + "个");
        // balance and couponCount arrive in hundredths and are divided by 100 to two places. A
        // balance of 1250 becomes 12.5, which goes to NumberUtils.formatAmount before the currency
        // suffix is appended.
        tvBalance.setText(NumberUtils.formatAmount(ArithUtils.divide(balance, 100d, 2)) + "元");
        tvCoin.setText(NumberUtils.formatCount(ArithUtils.divide(couponCount, 100d, 2)) + "个");
        tvSpace.setText(String.valueOf(eticket) + "个");

        // Each figure is red when positive and dark grey when zero or negative.
        tvOrder.setTextColor(context.getResources().getColor(orderCount > 0 ? R.color.red : R.color.text_dark_gary));
        tvBalance.setTextColor(context.getResources().getColor(balance > 0 ? R.color.red : R.color.text_dark_gary));
        tvCoin.setTextColor(context.getResources().getColor(couponCount > 0 ? R.color.red : R.color.text_dark_gary));
        tvSpace.setTextColor(context.getResources().getColor(eticket > 0 ? R.color.red : R.color.text_dark_gary));

        // Positive orders, balance or e-tickets leave only the sure view, which reports a negative
        // click, so no view reaches the positive listener. Coupons alone only change the message;
        // logout and cancel stay available in that case and in the default case.
        if (orderCount > 0 || balance > 0 || eticket > 0) {
            tvSure.setVisibility(View.VISIBLE);
            tvLogout.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            vDivider.setVisibility(View.GONE);
            tvMsg.setText(MyApplication.getInstance().getString(R.string.logout_verify_dialog_order));
        } else if (couponCount > 0) {
            tvSure.setVisibility(View.GONE);
            tvLogout.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.VISIBLE);
            vDivider.setVisibility(View.VISIBLE);
            tvMsg.setText(MyApplication.getInstance().getString(R.string.logout_verify_dialog_coin));
        } else {
            tvSure.setVisibility(View.GONE);
            tvLogout.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.VISIBLE);
            vDivider.setVisibility(View.VISIBLE);
            tvMsg.setText(MyApplication.getInstance().getString(R.string.logout_verify_dialog_default));
        }

        // No cancel listener is passed, so a back press closes the dialog without calling either
        // listener.
        final Dialog dialog = DialogHelper.createTitleDialog(context, "", view, "", null, "", null, null);

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onNegativeButtonClick != null) {
                    onNegativeButtonClick.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });

        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onPositiveButtonClick != null) {
                    onPositiveButtonClick.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onNegativeButtonClick != null) {
                    onNegativeButtonClick.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        return dialog;
    }


    /**
     * title becomes the dialog's title, while content fills the view with id tv_msg. The OK button
     * and a back press both report a positive click.
     */
    public static Dialog showParkOrderFailedDialog(Context context, String title, String content, String time, String reason,
                                                   List<TextLinkBuilder> textLinks,
                                                   final DialogInterface.OnClickListener onPositiveButtonClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.park_order_failed_dialog, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_msg);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        TextView tvReason = (TextView) view.findViewById(R.id.tv_reason);

        View vTime = view.findViewById(R.id.layout_time);
        View vReason = view.findViewById(R.id.layout_reason);
        tvTitle.setText(content);
        tvTime.setText(time);
        tvReason.setText(reason);

        // The time and reason rows are shown or hidden together. Both hide only when both strings
        // are empty, so one non-empty value shows both rows, and the other row's text stays blank.
        if (TextUtils.isEmpty(time) && TextUtils.isEmpty(reason)) {
            vTime.setVisibility(View.GONE);
            vReason.setVisibility(View.GONE);
        } else {
            vTime.setVisibility(View.VISIBLE);
            vReason.setVisibility(View.VISIBLE);
        }
        // Runs only for a non-empty list. The link builder works on the content view after its
        // text has been set.
        if (textLinks != null && textLinks.size() > 0) {
            TextLinkBuilder2 builder = TextLinkBuilder2.create(tvTitle);
            builder.addLinks(textLinks);
            builder.build();
        }
        // The OK button goes through the builder, and AlertDialog dismisses the dialog itself
        // before calling onPositiveButtonClick.
        final Dialog dialog = DialogHelper.createTitleDialog(context, title, view, "确定", onPositiveButtonClick, "", null,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onPositiveButtonClick.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
        return dialog;
    }

    /**
     * Like showParkOrderFailedDialog, but the buttons and cancel listener are chosen by the
     * caller. They are passed straight to createTitleDialog, so empty texts drop buttons as
     * described there.
     */
    public static Dialog showCustomerTipDialog(Context context, String title, String content,
                                               List<TextLinkBuilder> textLinks, CharSequence positiveText,
                                               final DialogInterface.OnClickListener onPositiveButtonClick, CharSequence negativeText,
                                               final DialogInterface.OnClickListener onNegativeButtonClick,
                                               final DialogInterface.OnCancelListener onCancelListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tip_customer, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_msg);
        tvTitle.setText(content);
        if (textLinks != null && textLinks.size() > 0) {
            TextLinkBuilder2 builder = TextLinkBuilder2.create(tvTitle);
            builder.addLinks(textLinks);
            builder.build();
        }

        final Dialog dialog = DialogHelper.createTitleDialog(context, title, view, positiveText, onPositiveButtonClick,
                negativeText, onNegativeButtonClick, onCancelListener);
        return dialog;
    }

    /**
     * Content text with optional links, plus a checkbox whose state is handed to the positive
     * callback.
     */
    public static Dialog showParkConfirmDialog(Context context, String title, String content,
                                               List<TextLinkBuilder> textLinks,
                                               String positiveText, final CheckClickListener onPositiveButtonClick, String negativeText,
                                               final DialogInterface.OnClickListener onNegativeButtonClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.park_confirm_dialog, null);
        final TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        final CheckBox chbNotTip = (CheckBox) view.findViewById(R.id.cb);
        tvContent.setText(content);
        if (textLinks != null && textLinks.size() > 0) {
            TextLinkBuilder2 builder = TextLinkBuilder2.create(tvContent);
            builder.addLinks(textLinks);
            builder.build();
        }

        final Dialog dialog = DialogHelper.createTitleDialog(context, title, view, positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onPositiveButtonClick != null) {
                    // isChecked is the inverse of the checkbox: ticked gives false, unticked gives
                    // true. The negative button and a back press both end at
                    // onNegativeButtonClick.
                    onPositiveButtonClick.onCheckedClick(dialog, DialogInterface.BUTTON_POSITIVE, !chbNotTip.isChecked());

                }
            }
        }, negativeText, onNegativeButtonClick, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onNegativeButtonClick != null) {
                    onNegativeButtonClick.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        return dialog;
    }

    /**
     * Shorthand for createChoiceDialog with needShow set to true.
     */
    public static AlertDialog showChoiceDialog(Context context,
                                               CharSequence title, final String[] strings, final DialogInterface.OnClickListener positiveListener,
                                               final DialogInterface.OnClickListener negativeListener,
                                               DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog dialog = createChoiceDialog(context, title, strings,
                positiveListener, negativeListener, onCancelListener, true);
        return dialog;
    }

    /**
     * Lists strings as tappable items. A tap calls positiveListener with which set to the item
     * index, for example 1 for the second string, and AlertDialog then closes the list. The cancel
     * button is always added with a fixed label, even when negativeListener is null.
     */
    public static AlertDialog createChoiceDialog(Context context, CharSequence title, final String[] strings,
                                                 final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener,
                                                 OnCancelListener onCancelListener, boolean needShow) {
        if (context == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogAlertTheme);
        builder.setTitle(title);
        builder.setItems(strings, positiveListener);
        builder.setNegativeButton("取消", negativeListener);
        if (onCancelListener != null) {
            builder.setOnCancelListener(onCancelListener);
        }

        AlertDialog dialog = builder.create();
        if (context instanceof Activity) {
            // With needShow false, a built but hidden dialog is returned for the caller to show
            // later, and the outside-touch setting is not applied.
            if (!((Activity) context).isFinishing() && needShow) {
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
            }
        }

        return dialog;
    }


    /**
     * Does nothing for a null or already hidden dialog, so it can be called repeatedly.
     */
    public static void dismissSafely(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 加载对话框
     */
    public static ProgressDialog showLoadingDialog(Context context) {
        // Passes the fixed loading text as the label that showProgressDialog writes into its
        // layout.
        return showProgressDialog(context, "加载中...");
    }

    /**
     * Unlike the alert helpers, this turns outside-touch cancelling off before showing, so the
     * setting also holds for a dialog returned unshown. style goes to setProgressStyle, for
     * example ProgressDialog.STYLE_SPINNER.
     */
    public static ProgressDialog createProgressDialog(Context context, int style,
                                                      CharSequence title, CharSequence message, CharSequence positiveText,
                                                      final DialogInterface.OnClickListener positiveListener,
                                                      CharSequence negativeText, final DialogInterface.OnClickListener negativeListener,
                                                      DialogInterface.OnCancelListener onCancelListener) {
        if (context == null) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context, R.style.DialogAlertTheme);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(style);
        dialog.setTitle(title);

        // An empty message is not set at all, so no message text is shown.
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }

        if (!TextUtils.isEmpty(positiveText)) {
            dialog.setButton(ProgressDialog.BUTTON_POSITIVE, positiveText, positiveListener);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, negativeText, negativeListener);
        }

        // Set even when null; a null listener simply means no cancel callback.
        dialog.setOnCancelListener(onCancelListener);

        if (context != null && context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }
        }

        return dialog;
    }

    /**
     * Loading dialog whose content is progress_dialog_layout. title is written into that layout's
     * tv text view, not into a window title. It uses DialogTheme, not the alert theme.
     */
    public static ProgressDialog showProgressDialog(Context context, String title) {
        LogUtils.debug("progress====>");
        if (context == null) {
            return null;
        }
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.DialogTheme);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        if (context != null && context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        }

        // AlertDialog installs its own content when first shown, so setting the layout after
        // show() keeps this layout. The findViewById call below depends on this layout. An empty
        // title leaves the layout's own text.
        progressDialog.setContentView(R.layout.progress_dialog_layout);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) progressDialog.findViewById(R.id.tv)).setText(title);
        }

        return progressDialog;
    }
}
