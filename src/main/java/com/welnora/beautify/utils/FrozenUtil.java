/*
 * Shows account-restriction dialogs built from server data and runs the appeal flow. isPopDialog
 * and showFrozenDialog turn a numeric code or type into a one- or two-button warning dialog, and
 * most dismiss paths send the app-wide offline broadcast. Pressing the left button of a two-button
 * dialog passes that dialog to showEditDialog. showEditDialog replaces it with a filtered
 * text-entry dialog, and its commit button goes to sendAppealTask. The static frozenInfo makes
 * showFrozenDialog two-phase for types 1 and 3: the first call only stores the data and
 * broadcasts, and a later call shows the dialog and clears it.
 */
package com.welnora.beautify.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.task.TaskManager;
import com.welnora.beautify.R;
import com.welnora.beautify.model.AccountFrozen;
import com.welnora.beautify.model.PopFrameInfo;
import com.welnora.beautify.request.AppealTask;
import com.welnora.beautify.view.BaseDialog;
import com.welnora.beautify.view.OneButtonDialog;
import com.welnora.beautify.view.TwoButton2Dialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FrozenUtil {

    /**
     * Holds the pending frozen-account data between the two calls of showFrozenDialog; null means
     * nothing is pending. Because it is static, every caller shares it, and it stays set until a
     * later type 1 or 3 call clears it.
     */
    public static AccountFrozen frozenInfo;

    /**
     * Returns true for any non-null popFrame with a non-zero code, even a code that no case below
     * handles and for which no dialog is shown. A null popFrame or code 0 gives false. Callers use
     * the result to skip their own follow-up, as LoginHelpUtil does after a login.
     */
    public static boolean isPopDialog(PopFrameInfo popFrame, final Context context) {
        boolean isPopDialog = false;
        if (popFrame != null && popFrame.code != 0) {
            isPopDialog = true;

            switch (popFrame.code) {

                // Cases -1500, -1502 and -1503 build the same one-button dialog from popFrame's
                // title, body and button1. Its only button dismisses the dialog and sends the
                // offline broadcast.
                case -1500:
                    OneButtonDialog oneButtonDialog = new OneButtonDialog(context);
                    oneButtonDialog.setContent(popFrame.body);
                    oneButtonDialog.setTitle(popFrame.title);
                    oneButtonDialog.setBottomBtnStr(popFrame.button1);
                    oneButtonDialog.setWarningImage(R.drawable.warning_top_not_good);
                    oneButtonDialog.setBottomBtnListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent msgIntent = new Intent("com.welnora.beautify.MESSAGE_RECEIVED_OFFINE_LINE_ACTION");
                            RuntimeContext.getApplication().sendBroadcast(msgIntent);
                        }
                    });
                    oneButtonDialog.show();
                    break;

                case -1502:
                    OneButtonDialog preAppealHavedOneBtnDialog = new OneButtonDialog(context);
                    preAppealHavedOneBtnDialog.setContent(popFrame.body);
                    preAppealHavedOneBtnDialog.setTitle(popFrame.title);
                    preAppealHavedOneBtnDialog.setBottomBtnStr(popFrame.button1);
                    preAppealHavedOneBtnDialog.setWarningImage(R.drawable.warning_top_not_good);
                    preAppealHavedOneBtnDialog.setBottomBtnListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent msgIntent = new Intent("com.welnora.beautify.MESSAGE_RECEIVED_OFFINE_LINE_ACTION");
                            RuntimeContext.getApplication().sendBroadcast(msgIntent);
                        }
                    });
                    preAppealHavedOneBtnDialog.show();
                    break;

                // The two-button variant cannot be cancelled by the back key or an outside touch,
                // so the user must pick a button. Left opens the appeal text entry; right
                // dismisses the dialog and sends the offline broadcast.
                case -1501:
                    final TwoButton2Dialog preAppealDialog = new TwoButton2Dialog(context);
                    preAppealDialog.setWarningImage(R.drawable.warning_top_not_good);
                    preAppealDialog.setTitle(popFrame.title);
                    preAppealDialog.setContent(popFrame.body);
                    preAppealDialog.setLeftBtnStr(popFrame.button1);
                    preAppealDialog.setRightBtnStr(popFrame.button2);
                    preAppealDialog.setCancelable(false);
                    preAppealDialog.setLeftBtnListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // showEditDialog dismisses this dialog itself, so no dismiss is needed
                            // here. Closing the edit dialog with its left button does not bring
                            // this one back.
                            showEditDialog(preAppealDialog);
                        }
                    });
                    preAppealDialog.setRightBtnListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            preAppealDialog.dismiss();
                            Intent msgIntent = new Intent("com.welnora.beautify.MESSAGE_RECEIVED_OFFINE_LINE_ACTION");
                            RuntimeContext.getApplication().sendBroadcast(msgIntent);
                        }
                    });
                    preAppealDialog.show();
                    break;

                case -1503:
                    OneButtonDialog oneButtonDialog2 = new OneButtonDialog(context);
                    oneButtonDialog2.setContent(popFrame.body);
                    oneButtonDialog2.setTitle(popFrame.title);
                    oneButtonDialog2.setBottomBtnStr(popFrame.button1);
                    oneButtonDialog2.setWarningImage(R.drawable.warning_top_not_good);
                    oneButtonDialog2.setBottomBtnListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent msgIntent = new Intent("com.welnora.beautify.MESSAGE_RECEIVED_OFFINE_LINE_ACTION");
                            RuntimeContext.getApplication().sendBroadcast(msgIntent);
                        }
                    });
                    oneButtonDialog2.show();
                    break;

                default:
                    break;
            }
        }
        return isPopDialog;
    }

    /**
     * 账号被冻结后填写申诉理由的对话框
     */
    public static void showEditDialog(TwoButton2Dialog preAppealDialog) {
        // A null dialog is ignored. Otherwise the given dialog is dismissed first and its context
        // is reused for the new dialog and its toast, so that context must still be usable.
        if (preAppealDialog == null) {
            return;
        }
        preAppealDialog.dismiss();
        // Rejects an inserted chunk outright if any character in it falls in the listed symbol
        // ranges. Returning "" drops the whole insertion and returning null keeps it unchanged, so
        // pasting "ab" plus one such symbol inserts nothing.
        InputFilter expressionFilter = new InputFilter() {
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    return "";
                }
                return null;
            }
        };

        // Drops an insertion only when it is exactly one space or one newline. A pasted "a b"
        // passes, because the whole chunk is compared, not each character.
        InputFilter textFilter = new InputFilter() {
            public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
                if (src.toString().contentEquals(" ")) return ""; // 不能输入空格
                if (src.toString().contentEquals("\n")) return ""; // 不能换行
                else return src;
            }
        };

        final TwoButton2Dialog appealReasonDialog = new TwoButton2Dialog(preAppealDialog.getContext());
        appealReasonDialog.setTitle(preAppealDialog.getContext().getString(R.string.appeal_account_unfreeze));
        appealReasonDialog.setRightBtnStr(preAppealDialog.getContext().getString(R.string.commit));
        // Android applies the filters in array order, and each one sees the previous one's output.
        // So the 100-character cap applies only to text that got past the two rejecting filters.
        InputFilter[] filters = {expressionFilter, textFilter, new InputFilter.LengthFilter(100)};
        appealReasonDialog.getEditText().setFilters(filters);
        appealReasonDialog.showEditView();
        appealReasonDialog.setCancelable(false);
        appealReasonDialog.setLeftBtnListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                appealReasonDialog.dismiss();
            }
        });
        // Commit keeps this dialog open and shows a hint toast when the field is empty. Otherwise
        // sendAppealTask dismisses the dialog and submits the text.
        appealReasonDialog.setRightBtnListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String appealReason = appealReasonDialog.getEditText().getText().toString();
                if (TextUtils.isEmpty(appealReason)) {
                    Toast.makeText(preAppealDialog.getContext(), R.string.input_why_appeal_hint, Toast.LENGTH_LONG).show();
                } else {
                    sendAppealTask(appealReasonDialog, appealReason);
                }
            }
        });
        appealReasonDialog.show();
    }

    /**
     * Returns the dialog it shows. It returns null when accountFrozen is null, when a type 1 or 3
     * call only stored its data, or for any type other than 1, 2 or 3.
     */
    public static Dialog showFrozenDialog(AccountFrozen accountFrozen, final Context context) {
        BaseDialog frozenDialog = null;
        if (accountFrozen == null) {
            return null;
        }
        OneButtonDialog oneButtonDialog;
        switch (accountFrozen.type) {
            // Two-phase: with nothing pending, the data is stored, the offline broadcast is sent
            // and no dialog appears. Example: a first type 1 call with A stores A and returns
            // null. A later type 1 call with B shows A's title, body and button, then clears
            // frozenInfo.
            case 1:
                if (frozenInfo == null) {
                    frozenInfo = accountFrozen;
                    Intent msgIntent = new Intent("com.welnora.beautify.MESSAGE_RECEIVED_OFFINE_LINE_ACTION");
                    RuntimeContext.getApplication().sendBroadcast(msgIntent);
                    break;
                }
                oneButtonDialog = new OneButtonDialog(context);
                frozenDialog = oneButtonDialog;
                oneButtonDialog.setTitle(frozenInfo.title);
                oneButtonDialog.setContent(frozenInfo.body);
                oneButtonDialog.setBottomBtnStr(frozenInfo.button1);
                oneButtonDialog.setWarningImage(R.drawable.warning_top_not_good);
                oneButtonDialog.setBottomBtnListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent msgIntent = new Intent("com.welnora.beautify.MESSAGE_RECEIVED_OFFINE_LINE_ACTION");
                        RuntimeContext.getApplication().sendBroadcast(msgIntent);
                    }
                });
                oneButtonDialog.setCancelable(false);
                oneButtonDialog.show();
                // Clearing here makes the next type 1 or 3 call start the store-then-show cycle
                // again.
                frozenInfo = null;
                break;

            // Type 2 puts the title into the content area and sets no button listener. It never
            // reads or changes frozenInfo.
            case 2:
                oneButtonDialog = new OneButtonDialog(context);
                frozenDialog = oneButtonDialog;
                oneButtonDialog.setContent(accountFrozen.title);
                oneButtonDialog.setBottomBtnStr(accountFrozen.button1);
                oneButtonDialog.setWarningImage(R.drawable.warning_top_not_good);
                oneButtonDialog.setCancelable(false);
                oneButtonDialog.show();
                break;

            // Follows the same store-then-show cycle as type 1, but the dialog is built from the
            // current accountFrozen, not the stored one. Here frozenInfo only marks that a first
            // call has happened.
            case 3:
                if (frozenInfo == null) {
                    frozenInfo = accountFrozen;
                    Intent msgIntent = new Intent("com.welnora.beautify.MESSAGE_RECEIVED_OFFINE_LINE_ACTION");
                    RuntimeContext.getApplication().sendBroadcast(msgIntent);
                    break;
                }
                final TwoButton2Dialog frozenEditDialog = new TwoButton2Dialog(context);
                frozenEditDialog.setTitle(accountFrozen.title);
                frozenEditDialog.setContent(accountFrozen.body);
                frozenEditDialog.setLeftBtnStr(accountFrozen.button1);
                frozenEditDialog.setRightBtnStr(accountFrozen.button2);
                frozenEditDialog.setWarningImage(R.drawable.warning_top_not_good);
                frozenEditDialog.setCancelable(false);
                frozenEditDialog.setLeftBtnListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showEditDialog(frozenEditDialog);
                    }
                });
                frozenEditDialog.setRightBtnListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        frozenEditDialog.dismiss();
                        Intent msgIntent = new Intent("com.welnora.beautify.MESSAGE_RECEIVED_OFFINE_LINE_ACTION");
                        RuntimeContext.getApplication().sendBroadcast(msgIntent);
                    }
                });
                frozenEditDialog.show();
                frozenInfo = null;
                frozenDialog = frozenEditDialog;
                break;
        }
        return frozenDialog;
    }

    /**
     * Dismisses the entry dialog before starting AppealTask, then uses that dialog's context for
     * the feedback. Success opens a one-button confirmation; failure shows only a long toast with
     * the exception message.
     */
    private static void sendAppealTask(final Dialog dialog, String editString) {
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
        AppealTask task = new AppealTask(editString);
        task.addFinishedListener(new TaskListener.TaskFinishedListener() {
            @Override
            public void onTaskFinished(Object o) {
                OneButtonDialog oneButtonDialog = new OneButtonDialog(dialog.getContext());
                oneButtonDialog.setContent(dialog.getContext().getString(R.string.appealed_note));
                oneButtonDialog.setBottomBtnStr(dialog.getContext().getString(R.string.i_know));
                oneButtonDialog.show();
            }
        });
        task.addFailedListener(new TaskListener.TaskFailedListener() {
            @Override
            public void onTaskFailed(Object o, TaskException e) {
                Toast.makeText(dialog.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        TaskManager.runImmediately(task);
    }
}
