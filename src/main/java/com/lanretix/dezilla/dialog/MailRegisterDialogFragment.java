/*
 * Shows a full-screen dialog for entering a mail address. The nested Filter checks the field on
 * every keystroke, and validateMailAddress checks the whole address when the save button is
 * tapped. A result of 0 passes the typed text, and the charge-payment string stored by
 * newInstance, to the target fragment through OnClickListener and closes the dialog. A non-zero
 * result opens MailRegisterErrorDialogFragment with that code. onCreateDialog must set the dialog
 * field before initViews runs, because initViews finds every view through that field.
 */
package com.lanretix.dezilla.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.LogUtil;

/**
 * メールアドレス登録ダイアログ
 */
public class MailRegisterDialogFragment extends DialogFragment {
    /**
     * Assigned in initViews; the save handler reads its current text both for validation and for
     * the value handed to the callback.
     */
    public EditText mailText;
    private Dialog dialog;
    private MailRegisterErrorDialogFragment errorDialog;
    /**
     * Holds this fragment so the anonymous click listener can pass it as the error dialog's
     * target; inside the listener, this would name the listener object instead.
     */
    private MailRegisterDialogFragment selfFragment;

    /**
     * The charge-payment string is kept in the arguments Bundle so the save handler can read it
     * back later; the given fragment becomes the target that receives onMailRegistered, with
     * request code 0.
     */
    public static MailRegisterDialogFragment newInstance(Fragment fragment, String chargePayment) {
        MailRegisterDialogFragment mailDialog = new MailRegisterDialogFragment();
        Bundle message = new Bundle();
        message.putString("EXTRA_KEY_CHARGE_PAYMENT_INFO", chargePayment);
        mailDialog.setArguments(message);
        mailDialog.setTargetFragment(fragment, 0);
        return mailDialog;
    }

    /**
     * Implemented by the target fragment to receive the accepted address; when the target does not
     * implement it, the save handler skips the call but still dismisses.
     */
    public interface OnClickListener {
        void onMailRegistered(String mail, String chargePayment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        // Android requires window features to be requested before content is set, so this call
        // comes ahead of setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_mail_register);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside taps do not close the dialog; a back press still cancels it, which reaches
        // onCancel below.
        dialog.setCanceledOnTouchOutside(false);

        selfFragment = this;
        initViews();

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Removes the fragment after a back-press cancel, the same end state as the close button.
        dismiss();
    }

    private void initViews() {
        // Guards against a call before onCreateDialog has created the dialog, since every lookup
        // below goes through it.
        if (dialog == null) return;

        mailText = (EditText) dialog.findViewById(R.id.mail_text);
        InputFilter[] filters = new InputFilter[1];
        // The first pattern covers text before the at sign (letters, digits, a set of symbols, the
        // dot and the at sign itself), the second text after it (letters, digits, hyphen and dot);
        // Filter picks one per edit by where the edit lands.
        filters[0] = new Filter("^[a-zA-Z0-9!#$%*+\\-/=?^_`{|}~.@]+$", "^[a-zA-Z0-9\\-\\.]+$");
        mailText.setFilters(filters);


        //メール保存ボタン
        dialog.findViewById(R.id.dialog_mail_register_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int result = validateMailAddress(String.valueOf(mailText.getText()));
                // 0 means valid; 1 (bad format) and 2 (rejected domain) both go to the error
                // dialog, which picks its message by that code.
                if (result == 0) {
                    //成功
                    if (getTargetFragment() instanceof OnClickListener) {
                        String cp = getArguments().getString("EXTRA_KEY_CHARGE_PAYMENT_INFO");
                        ((OnClickListener) getTargetFragment()).onMailRegistered(String.valueOf(mailText.getText()), cp);
                    }
                    dismiss();
                } else {
                    //失敗
                    //まだ表示されていない場合は
                    if (errorDialog == null || !errorDialog.isAdded()) {
                        errorDialog = MailRegisterErrorDialogFragment.newInstance(selfFragment, result);
                        errorDialog.show(getFragmentManager(), null);
                    }
                }
            }
        });

        //閉じるボタン
        dialog.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * メールアドレスバリデーション
     *
     * @param addr アドレス文字列
     * @return バリデーション結果(0:正常 1:形式不正 2:使用できないドメイン)
     */
    private int validateMailAddress(final String addr) {
        // Stays 0 unless the domain check at the end sets it to 2; each format failure returns 1
        // at once.
        int result = 0;
        // String.split drops trailing empty pieces, so text ending in the at sign yields one piece
        // and fails here, as does text with two or more at signs; a leading at sign yields an
        // empty account, which the length check catches.
        final String[] parts = addr.split("@");
        if (parts.length != 2) return 1;

        final String account = parts[0];
        // Each check below returns 1 on failure. Reading the character after the domain's first
        // dot cannot run past the end, because a domain ending in a dot is rejected earlier.
        // Worked cases: an account of 65 characters fails the length check; domain b fails the
        // one-dot check; domain b..c passes the edge-dot check but fails on the dot right after
        // the first dot.
        final String domain = parts[1];
        LogUtil.log("checkMailAddress", "account = " + account + ":domain = " + domain);

        //文字列チェック
        //アカウントは64文字まで
        if (account.length() == 0 || account.length() > 64) return 1;
        //アカウントの先頭と最後は.は無し
        if (account.length() != 0 && (TextUtils.equals(String.valueOf(account.charAt(0)), ".") || TextUtils.equals(String.valueOf(account.charAt(account.length() - 1)), "."))) return 1;
        //domainが英数記号以外が来たらエラー
        if (!domain.matches("^[0-9a-zA-Z\\-\\.]+$")) return 1;
        //domainの先頭最後に "." は無し
        if(domain.length() != 0 && (TextUtils.equals(String.valueOf(domain.charAt(0)), ".") || TextUtils.equals(String.valueOf(domain.charAt(domain.length() - 1)), ".")))  return 1;
        //domainに"."が１個も含まれなかったらエラー
        if(domain.indexOf(".") == -1) return 1;
        //domainの最初の"."の直後が"."ならエラー
        if(TextUtils.equals(String.valueOf(domain.charAt(domain.indexOf(".")+1)), ".")) return 1;

        //キャリアメールチェック
        if (domain.indexOf("ezweb.ne.jp") != -1 || domain.indexOf("xx.ezweb.ne.jp") != -1 || domain.indexOf("biz.ezweb.ne.jp") != -1 || domain.indexOf("yy.ezweb.ne.jp") != -1 || domain.indexOf("au.com") != -1 || domain.indexOf("xx.au.com") != -1 || domain.indexOf("biz.au.com") != -1 || domain.indexOf("yy.au.com") != -1) {
        // Matching is by substring anywhere in the domain, so any domain containing one of the
        // listed strings, longer names included, gets 2. Each longer entry contains a shorter
        // listed one, so the shorter entries decide the outcome.
        result = 2;
        }
        return result;
    }

    /**
     * Android calls this filter for every edit before applying it: returning source keeps the
     * edit, returning the empty string drops it, and any other string replaces the inserted text.
     */
    static class Filter implements InputFilter {
        /**
         * accountPattern checks text placed before the at sign, domainPattern text after it;
         * String.matches requires the whole string to match.
         */
        String accountPattern, domainPattern;

        public Filter(String accountPattern, String domainPattern) {
            this.accountPattern = accountPattern;
            this.domainPattern = domainPattern;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            LogUtil.log("FilterTest", "source = " + source + ", start = " + start + ", dest = " + dest + ", dstart = " + dstart + ", end = " + end + ", dend = " + dend);

            //入力された文字列を結合する
            String text = String.valueOf(dest);
            // With an empty field, the incoming text stands in as the current text and the
            // insertion point moves to its end, so the at-sign and length checks below see what is
            // being typed.
            if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(source)) {
                text = String.valueOf(source);
                dstart = text.length();
            }
            String joined;
            // An insertion (an empty replaced range) is judged by existing text plus the new text;
            // a replacement or a deletion is judged by the existing text alone.
            if (dstart == dend) {
                joined = "" + dest + source;
            } else {
                joined = String.valueOf(dest);
            }

            //１３０文字まで
            if (joined.length() >= 130) {
                // Once the combined text reaches 130 characters, an edit at the end gets the first
                // 129 characters of the combined text as its replacement; an edit anywhere else is
                // dropped.
                if (dstart >= joined.length()) return joined.substring(0, 129);
                return "";
            }

            //@の位置を取得し、@以降の入力チェック　デフォルトは-1
            int atPosition = text.indexOf("@");
            // An edit after an existing at sign is held to the domain pattern: a lone at sign
            // passes, text with no at sign must match whole, and longer text containing at signs
            // is checked with them removed. An edit before the at sign, or made while none exists,
            // must match the account pattern.
            if (atPosition != -1 && dstart > atPosition) {
                if (!(String.valueOf(source).indexOf("@") != -1) || String.valueOf(source).length() == 1) {
                    if (!TextUtils.isEmpty(source)) {
                        //ソースに@があるか?
                        if (String.valueOf(source).indexOf("@") == -1) {
                            //ドメインの正規表現を通す
                            if (!source.toString().matches(domainPattern)) {
                                return "";
                            }
                        } else if (String.valueOf(source).length() != 1 && !source.toString().matches(domainPattern)) {
                            return "";
                        }
                    }
                } else {
                    //ソースの@を削除し、残った文字列に対して正規表現のチェックを行う
                    String source2 = String.valueOf(source).replaceAll("@", "");
                    if (!(TextUtils.isEmpty(source2)) && !source2.toString().matches(domainPattern)) {
                        return "";
                    }
                }
            } else if (!TextUtils.isEmpty(source) && !source.toString().matches(accountPattern)) {
                //@までのチェック
                return "";
            }

            //バリデーションチェック
            //ドットだけの場合
            if (text.length() <= 1 && text.indexOf(".") != -1) {
                // A current text that is just a dot, including a dot typed into an empty field,
                // blocks the edit.
                LogUtil.log("FilterTest", "先頭がどっと");
                return "";
            }

            //アカウントは何文字まで？
            final int ACCOUNT_MAX = 65;
            //まず@までで分ける
            String account = "";
            String domain = "";
            String key = "@";
            boolean isAccount = false;
            //@がまだ来ていない
            if (text.indexOf(key) == -1) {
                account = text;
            } else {
                //@が来ている
                account = text.substring(0, text.indexOf(key));
                domain = text.substring(text.indexOf(key) + 1);
            }
            LogUtil.log("FilterTest", "account = " + account);
            LogUtil.log("FilterTest", "isAccount = " + isAccount);

            //文字列の長さをチェック
            if (!TextUtils.isEmpty(account) && account.length() >= ACCOUNT_MAX && !TextUtils.isEmpty(source)) {
                // Once the current account part holds 65 or more characters, an insert at position
                // 65 or later that still lies before the at sign is dropped; otherwise the
                // inserted text is cut to 64 minus dstart characters. With dstart 60 at most 4
                // characters are kept; with dstart 64 none are.
                if (dstart >= ACCOUNT_MAX && atPosition > dstart) {
                    LogUtil.log("FilterTest", "65文字こえた");
                    return "";
                }
                final int length = ACCOUNT_MAX - dstart;
                if (length <= 0) return "";
                return String.valueOf(source).substring(0, Math.min(source.length(), ACCOUNT_MAX - 1 - dstart));
            }

            //アカウント部のバリデーション
            if (!TextUtils.isEmpty(account) && !account.toString().matches(accountPattern)) {
                // The whole current account and domain are checked again, so an edit is also
                // refused while the existing text already breaks either pattern.
                LogUtil.log("FilterTest", "アカウント部の入力チェック");
                return "";
            }

            //ドメイン部のバリデーション
            if (!TextUtils.isEmpty(domain) && !domain.toString().matches(domainPattern)) {
                LogUtil.log("FilterTest", "ドメイン部の入力チェック");
                return "";
            }
            // Returning source unchanged accepts the edit as typed.
            return source;
        }
    }
}
