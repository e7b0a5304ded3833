/*
 * Static helpers for the app's screens: formatting money, durations and masked numbers, validating
 * input with toast feedback, formatting EditText input as it is typed, showing shared loading and
 * prompt dialogs, running a 60-second SMS-code countdown, and opening ShareSDK one-key share
 * panels. Every platform call goes through TelvaRo.appContext, and several methods cast it to
 * Activity, so it must hold the foreground Activity when they run. The countdown works through
 * shared static state: startCountdown schedules a TimerTask that posts Messages to
 * countdownHandler, and the handler redraws the button and tears the timer down at zero.
 * loadingDialog and promptDialog are single shared instances that later calls reuse or replace.
 */
package jy.telvaro.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.LoginActivity;
import jy.telvaro.activity.mine.VerifyPhotoActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.views.LoadingDialog;
import jy.telvaro.views.PromptDialog;

public class CommonUtils {
    /**
     * Built only by showKeyboardDialog, and only while it is null; nothing in this class sets it
     * back to null, so later calls show nothing until something else clears it.
     */
    public static Dialog keyboardDialog;
    /**
     * Shared by showLoading, showBlockingLoading and dismissLoading; dismissLoading nulls it so
     * the next show builds a fresh dialog.
     */
    static LoadingDialog loadingDialog;
    /**
     * Holds the dialog built by checkRealNameStatus or showReloginPrompt so their click listeners
     * can dismiss it; showPrompt returns its own local dialog and does not store it here.
     */
    static PromptDialog promptDialog;
    /**
     * Time of the last click isRapidClick accepted; it starts at 0, so the first call is always
     * accepted.
     */
    private static long lastClickTime;
    // 手机验证使用的计时器
    private static Timer countdownTimer = null;
    // 显示手机验证按钮
    private static TextView countdownView = null;
    // 手机验证的计数器
    private static int countdownSeconds = 60;
    // 手机验证的消息处理用句柄
    // 这个句柄的作用就只是修改验证按钮上的显示
    static Handler countdownHandler = new Handler(new Handler.Callback() {
        // The Handler(Callback) constructor binds to the Looper of the thread that first loads
        // this class, so that thread must have a Looper, normally the main thread, for the
        // TextView updates here to run on it.
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what carries the remaining seconds from the timer task, and copying it back
            // keeps the field equal to what the button shows.
            countdownSeconds = msg.what;
            TextView v = (TextView) msg.obj;
            // At zero the button becomes clickable again with the re-get text, and the timer, view
            // and counter are reset; countdownView becomes null so the next startCountdown with
            // isFirst passes its check and starts a new run.
            if (countdownSeconds <= 0) {
                v.setText(R.string.re_get_mac);
                v.setClickable(true);

                countdownTimer.cancel();
                countdownTimer = null;
                countdownView = null;
                countdownSeconds = 60;
            } else {
                // The remaining seconds are formatted into a string resource, and the button stays
                // unclickable until the count reaches zero.
                v.setText(TelvaRo.appContext.getString(R.string.re_get_message, countdownSeconds));
                v.setClickable(false);
            }
            return false;
        }
    });
    /**
     * Class-name prefix passed to readNestedInt, which joins it with a nested class name such as
     * style or layout to find resource ids by reflection.
     */
    public static String resourcePackage = "jy.telvaro.R";
    // 手机验证的定时处理用的
    static TimerTask countdownTask;

    /**
     * Adds a custom button to the share panel that puts url on the clipboard as plain text, with
     * url as both clip label and content, then shows a toast.
     */
    private static void addCopyLinkButton(final OnekeyShare oks, final String url) {
        oks.setCustomerLogo(BitmapFactory.decodeResource(TelvaRo.appContext.getResources(), R.drawable.icon_link),
                "复制链接", new View.OnClickListener() {
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) TelvaRo.appContext.getSystemService(TelvaRo.appContext.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText(url, url));
                        showToast("已经复制到粘贴板");
                    }
                });
    }

    /**
     * Joins the names into a binary nested-class name, e.g. ("jy.telvaro.R", "style", "x") loads
     * jy.telvaro.R$style, then reads the public field and parses its toString() as an int. The
     * class is also instantiated before the read, so a failed instantiation ends in the catch like
     * any other failure. The result is -1 when any argument is null or any step throws (missing
     * class or field, failed instantiation, non-numeric value).
     */
    public static int readNestedInt(String packName, String menberName, String filedName) {
        String fullPackClass = packName + "$" + menberName;
        int filedID = -1;
        if (packName != null && menberName != null && filedName != null) {
            try {
                Class mClass = Class.forName(fullPackClass);
                filedID = Integer.parseInt(mClass.getField(filedName).get(mClass.newInstance()).toString());
            } catch (Exception e) {

            }
        }
        return filedID;
    }

    /**
     * Always gives two decimals and at least one integer digit, with no grouping; DecimalFormat
     * rounds HALF_EVEN by default, so 0.125 gives "0.12" and 1234.5 gives "1234.50".
     * formatThousands adds the commas afterwards.
     */
    public static String formatDecimal(double money) {
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(money);
    }

    // 专门用于计算到秒级计时
    public static String formatDuration(int i) {
        // Turns a count of seconds into HH:MM:SS. Zero and negative values give all zeros, and
        // under 3600 seconds only minutes and seconds are computed, e.g. 125 gives "00:02:05".
        if (i <= 0) {
            return "00:00:00";
        } else if (i / 60 < 60) {
            return "00:" + padTwoDigits(i / 60) + ":" + padTwoDigits(i % 60);
        } else if (i / 3600 > 99) {
            // Reached when hours exceed 99, i.e. i is at least 360000, so the display is clamped
            // to two hour digits.
            return "99:59:59";
        } else {
            // The last term equals i % 60. Example 3725: hours 1, minutes 125 / 60 = 2, seconds
            // 3725 - 3600 - 120 = 5, giving "01:02:05".
            return padTwoDigits(i / 3600) + ":" + padTwoDigits((i % 3600) / 60) + ":" + padTwoDigits(i - i / 3600 * 3600 - (i % 3600) / 60 * 60);
        }
    }

    /**
     * Inserts a comma every three digits of the integer part and keeps the sign and the text after
     * the first dot. Blank input gives "0.00".
     */
    public static String formatThousands(String value) {
        String value2 = "";
        int seperPos = 0;

        if (isBlank(value)) {
            value2 = "0.00";
        } else {
            boolean isNegtive = false;
            if (value.startsWith("-")) {
                isNegtive = true;

                // The minus sign is removed so it doesn't count as a digit, and it is put back in
                // front at the end.
                value = value.substring(1);
            }
            // Splits on a literal dot; only the part right after the first dot is carried into the
            // result.
            String[] oldValueStr = value.split("\\.");
            int StrLength = oldValueStr[0].length();
            // Integer parts of three digits or fewer need no separator and are returned as given,
            // fraction included.
            if (StrLength <= 3) {

                if (isNegtive) {
                    value2 = "-" + value;
                } else {
                    value2 = value;
                }

            } else {

                StringBuffer sb = new StringBuffer();

                // seperPos ends up as StrLength % 3, the length of the short leading group. For
                // "1234567.89", StrLength is 7, so "1," comes first.
                if (StrLength % 3 != 0) {
                    seperPos = StrLength / 3;
                    seperPos = StrLength - seperPos * 3;

                    sb.append(oldValueStr[0].substring(0, seperPos) + ",");
                }
                // Appends the full middle groups from left to right; for the 7-digit example, i =
                // 2 takes substring(1, 4), "234,".
                for (int i = StrLength / 3; i > 1; i--) {
                    sb.append(oldValueStr[0].substring(StrLength - i * 3, StrLength - (i - 1) * 3) + ",");
                }
                // The last three digits and the fraction complete the text, so "1234567.89"
                // becomes "1,234,567.89" and "123456" becomes "123,456".
                sb.append(oldValueStr[0].substring(StrLength - 3, StrLength)).append(oldValueStr.length > 1 ? "." + oldValueStr[1] : "");
                value2 = sb.toString();
                if (isNegtive) {
                    value2 = "-" + value2;
                }
            }
        }
        return value2;
    }

    /**
     * 字符串的长度<8时不进行处理，否则，保留头尾，中间用星号代替 * Function: maskString * @param str 字符串 * @param
     * firstLen 保留首段的字符数 * @param lastLen 保留末段的字符数 * @return
     */
    public static String maskString(String str, int firstLen, int lastLen) {
        // A null input becomes "" and falls through to the loop, which then returns "". Strings of
        // fewer than 8 characters are returned unmasked.
        if (str == null) {
            str = "";
        } else if (str.length() < 8) {
            // 小于8不进行处理
            return str;
        }

        String outMask = "";
        // Position i is kept if it is among the first firstLen or the last lastLen characters (i
        // >= length - lastLen), and is replaced by "*" otherwise. ("6222021234567890", 4, 4) gives
        // "6222********7890"; if firstLen + lastLen covers the whole length, nothing is masked.
        for (int i = 0; i < str.length(); i++) {
            if (i < firstLen) {
                outMask = outMask + str.substring(i, i + 1);
            } else if (i > (str.length() - lastLen - 1)) {
                outMask = outMask + str.substring(i, i + 1);
            } else {
                outMask = outMask + "*";
            }
        }
        return outMask;
    }

    public static String sliceKeyAlphabet(String strPWD, String strMatchKey) {
        String strtemp = "QWERTYUIOPASDFGHJKLASDFGHJKLOL";

        // Returns the suffix of the fixed 30-character string that starts at the sum of both
        // argument lengths; sums of 6 and 4 leave the last 20 characters. Sums above 30 throw
        // StringIndexOutOfBoundsException, and null arguments throw NullPointerException.
        return strtemp.substring(strPWD.length() + strMatchKey.length(), strtemp.length());
    }

    // 自定义的震动频率与时间
    public static void vibrate2() {
        // In Vibrator's pattern form the first entry is the delay before turning on and the second
        // is how long to vibrate, so this waits 50 ms and buzzes for 50 ms.
        Vibrator vibrator = (Vibrator) TelvaRo.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        // 第一个｛｝里面是节奏数组， 第二个参数是重复次数，-1为不重复，0 一直震动
        vibrator.vibrate(new long[]{50, 50,}, -1);
    }

    /**
     * Looks up the dialog style and keyboard layout ids by name through readNestedInt, so a
     * missing resource passes -1, and hands the other arguments straight to InputState. Nothing
     * happens while a keyboard dialog is already held.
     */
    public static void showKeyboardDialog(Context context, View view, int style_id, int layout_id, boolean canCel, EditText editText, Button btnConfirm, String phposttype) {
        if (keyboardDialog == null) {
            keyboardDialog = new InputState(context, readNestedInt(resourcePackage, "style", "upomp_bypay_MyDialog"), readNestedInt(resourcePackage, "layout", "upomp_bypay_keyboard_dialog"), true, canCel, layout_id, view, style_id, editText, btnConfirm, phposttype, true);
            keyboardDialog.show();
        }
    }

    // 对银行卡号增加格式化处理,每4位后增加空格
    public static void addCardNumberFormatter(final EditText editText) {
        // onTextChanged records the new text and raises editing once a change leaves the length
        // different from the last formatted length (cpiont) and above 3, and ready shows no format
        // is in progress. afterTextChanged then rebuilds the text with spaces and calls setText,
        // which runs this watcher again from inside it; ready is false at that point, so the inner
        // pass does nothing. Finally the caret is moved.
        editText.addTextChangedListener(new TextWatcher() {
            private int length = 0;// 修改前的文本长度
            private int cpiont = -1;// 上一次格式化后的文本长度,初始化为-1
            private int currentLength = 0;// 修改后的文本长度
            private boolean ready = true;// 标记上一次格式化是否已经完成
            private boolean editing = false;// 标记是否需要进行格式化
            private String text = "";// 当前输入框的内容

            @Override
            public void afterTextChanged(Editable editable) {
                if (editing) {
                    // Taken before setText because the nested callbacks that setText fires
                    // overwrite length and currentLength; after that call those fields compare the
                    // unformatted text with the formatted one, not the user's edit.
                    boolean inserted = currentLength > length;
                    editing = false;
                    // 删除所有空格
                    String tempStr = "";
                    for (int i = 0; i < text.length(); i++) {
                        if (text.toCharArray()[i] != ' ') {
                            tempStr = tempStr + text.toCharArray()[i];
                        }
                    }

                    String udStr = "";// 格式化后最终字符串
                    for (int i = 0; i < tempStr.length(); i++) {
                        udStr = udStr + tempStr.toCharArray()[i];
                        // 每4位后添加空格,最后一位不添加空格
                        if ((i == 3 || i == 7 || i == 11 || i == 15) && i != tempStr.length() - 1) {
                            udStr += " ";
                        }
                    }

                    // Read before setText moves the caret, so this is the caret position in the
                    // text as the user left it.
                    int selectionEnd = editText.getSelectionEnd();

                    boolean tag = false;

                    // editable still refers to the text before formatting. A length of 5, 10, 15
                    // or 20 means a digit now sits past a group boundary, so a new space will
                    // appear before it.
                    if (editable.length() == 5 || editable.length() == 10 || editable.length() == 15 || editable.length() == 20) {

                        tag = true;
                    }

                    // 记录最新修改过后的内容
                    editText.setText(udStr);
                    // The caret was at the end. Typing "1234" then "5": raw length 5, selectionEnd
                    // 5, tag set, and the formatted length 6 exceeds 5, so the caret moves to 6,
                    // after "1234 5".
                    if (selectionEnd == editable.length()) {
                        if (currentLength > length) {
                            editText.setSelection(selectionEnd + (tag ? 1 : 0));
                        } else if (currentLength < length) {
                            if ((selectionEnd - 1) >= 0) {
                                editText.setSelection(selectionEnd - 1);
                            } else {
                                editText.setSelection(0);
                            }
                        } else if (currentLength == length) {
                            editText.setSelection(selectionEnd + (tag ? 1 : 0));
                        }
                    } else if (selectionEnd != 5 && selectionEnd != 10 && selectionEnd != 15 && selectionEnd != 20) {
                        if (currentLength > length) {
                            editText.setSelection(selectionEnd + (tag ? 1 : 0));
                        } else if (currentLength < length) {
                            if ((selectionEnd - 1) >= 0) {
                                editText.setSelection(selectionEnd - 1);
                            } else {
                                editText.setSelection(0);
                            }
                        } else if (currentLength == length) {
                            editText.setSelection(selectionEnd);
                        }
                    } else if (inserted) {
                        // The caret sits just past a group boundary inside the text, so it jumps
                        // over the space in the direction of the user's edit, using the inserted
                        // flag kept from before setText.
                        editText.setSelection(selectionEnd + 1);
                    } else {
                        editText.setSelection(selectionEnd - 1);
                    }

                    // ready lets the next user edit be formatted, and cpiont holds the formatted
                    // length so a callback whose length equals it is not formatted again.
                    ready = true;
                    cpiont = udStr.length();// 记录卡号长度,用于自动添加空格
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                length = charSequence.length();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                text = charSequence.toString();
                currentLength = charSequence.length();

                if (currentLength != cpiont && currentLength > 3 && !editing && ready) {
                    cpiont = currentLength;
                    editing = true;// 设置标志位已编辑
                    ready = false;
                }
            }
        });
    }

    // 金额输入限制：最多两位小数，以"."开头时补0，不允许以多个0开头
    public static void addAmountFormatter(final EditText editText) {
        // All work happens in onTextChanged, and the three checks run in order on the local
        // charSequence, which the first two may replace. Each setText calls this listener again
        // with text that already passes all three checks.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // 小数点后超过两位时截断
                if (charSequence.toString().contains(".") && charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                    // Keeps at most two digits after the dot, e.g. "12.345" becomes "12.34", with
                    // the caret at the end.
                    charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(".") + 3);
                    editText.setText(charSequence);
                    editText.setSelection(charSequence.length());
                }
                // 以"."开头时前面补0
                if (charSequence.toString().trim().equals(".")) {
                    // A lone "." becomes "0." with the caret after the dot.
                    charSequence = "0" + charSequence;
                    editText.setText(charSequence);
                    editText.setSelection(2);
                }
                // 以0开头且后面不是"."时只保留0
                if (charSequence.toString().startsWith("0") && charSequence.toString().trim().length() > 1
                        && !charSequence.toString().substring(1, 2).equals(".")) {
                    // A leading 0 followed by anything but a dot collapses to "0", so "05" and
                    // "00" both become "0".
                    editText.setText(charSequence.subSequence(0, 1));
                    editText.setSelection(1);
                }
            }
        });
    }

    /**
     * 设置listview的最大高度
     */
    public static void fitListViewHeight(ListView listView) {
        // Builds a view for every adapter position, measures each with measure(0, 0), which means
        // UNSPECIFIED in both directions, and adds the divider heights between rows. The total
        // becomes a fixed layout height, so the list is tall enough for every row without
        // scrolling of its own. A null adapter leaves the view unchanged.
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {

            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    /**
     * With isFirst, a new 60-second timer starts when no view is counting or the given TextView
     * has a different id, and any old timer is cancelled first. Without isFirst and while a count
     * is running (not 60), the running count is moved to the given TextView and its value pushed
     * at once. Any other call changes nothing.
     */
    public static void startCountdown(TextView textView, boolean isFirst) {
        // 如果验证码显示按钮对象为空，或者是不同的显示按钮时
        if ((countdownView == null || countdownView.getId() != textView.getId()) && isFirst) {
            countdownView = textView;
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            //定义一个定时器，进行等待60秒的手机验证
            countdownTimer = new Timer();
            countdownSeconds = 60;
            // The task runs on the Timer's background thread and only decrements and posts a
            // Message, so the TextView is changed only on the handler's thread. The first run has
            // no delay, so the button shows 59 straight away, and the handler stops everything
            // when a tick reaches 0.
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    // 减一操作（等待时间的计算）
                    countdownSeconds--;
                    Message message = new Message();

                    // countdownView is read on every tick, so re-pointing it in the else branch
                    // below sends later ticks to the new TextView.
                    message.obj = countdownView;
                    message.what = countdownSeconds;
                    countdownHandler.sendMessage(message);
                }
            };

            //循环，每秒进行一次操作
            countdownTimer.schedule(countdownTask, 0, 1000);
        }
        // 如果显示按钮没有发生变化，或者不是第一次调用时
        else {
            // 如果不是第一次调用且不是重新获取码的情况下执行
            if (!isFirst && countdownSeconds != 60) {
                // 设置当前需要显示的倒计时验证码按钮
                countdownView = textView;

                // 又由handle进行推送告知等待时间
                Message message = new Message();
                // Pushes the current count right away instead of waiting up to a second for the
                // next tick.
                message.obj = countdownView;
                message.what = countdownSeconds;
                countdownHandler.sendMessage(message);
            }
        }
    }

    //一键分享
    public static void shareProduct(String pictureurl, final String productId, String title, String text, String userId) {
        // Every "https" in the image URL is replaced by "http" before the URL is handed to the
        // share panel. The ShareTextCustomizer below gives SMS, Sina Weibo and Email the text with
        // the product link appended; other platforms use the title, text and URLs set here.
        pictureurl = pictureurl.replace("https", "http");
        ShareSDK.initSDK(TelvaRo.appContext);
        final OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 设置分享内容回调
        oks.setShareContentCustomizeCallback(new ShareTextCustomizer(text + "https://h5.shopapp.example/product/detail?productID=" + productId + "&userId=" + userId + "&appId=02"));
        oks.setTitle(title);
        // The title URL carries userId, while setUrl and the copied link below leave it out.
        oks.setTitleUrl("https://h5.shopapp.example/product/detail?productID=" + productId + "&userId=" + userId + "&appId=02");
        oks.setText(text);
        oks.setUrl("https://h5.shopapp.example/product/detail?productID=" + productId + "&appId=02");

        oks.setImageUrl(pictureurl);
        oks.setComment("。。。。");
        oks.setSite("示例商城");
        oks.setSiteUrl("www.shopapp.example");
        addCopyLinkButton(oks, "https://h5.shopapp.example/product/detail?productID=" + productId + "&appId=02");

        // 启动分享GUI
        oks.show(TelvaRo.appContext);

    }

    /**
     * messages[0] is shown for empty input and messages[1] for a zero amount, so callers must pass
     * both whenever those branches can be reached. The zero spellings listed are the ones
     * addAmountFormatter can leave in a field, since it limits decimals to two and collapses
     * leading zeros.
     */
    public static boolean checkAmountInput(EditText dataAmount, String... messages) {
        if ("".equals(dataAmount.getText().toString().trim()) || dataAmount.getText().toString().trim() == null) {
            showPrompt(messages[0]);
            return false;
        } else if (dataAmount.getText().toString().trim().equals("0.") || dataAmount.getText().toString().trim().equals("0") || dataAmount.getText().toString().trim().equals("0.0") || dataAmount.getText().toString().trim().equals("0.00")) {
            showPrompt(messages[1]);
            return false;
        }

        return true;
    }

    /**
     * Blank means null, the empty String, or a String of only whitespace; any other non-null
     * object is never blank.
     */
    public static boolean isBlank(Object object) {
        if (object == null) {
            return true;
        }
        //String类型的判断
        if ("".equals(object)) {
            return true;
        }
        //String类型的判断
        if (object instanceof String && "".equals(((String) object).trim())) {
            return true;
        }
        return false;
    }

    /**
     * 元转换为分
     *
     * @param value
     * @return
     */
    public static int toCents(String value) {
        // The yuan value is multiplied by 100 in double, rounded half-up to one decimal, then
        // truncated by intValue. "19.99" gives 1998.9999999999998, which rounds to 1999.0 and
        // returns 1999. Non-numeric input throws NumberFormatException, and null throws
        // NullPointerException.
        Double dollar = Double.valueOf(value) * 100;

        BigDecimal bd = new BigDecimal(dollar);
        return bd.setScale(1, RoundingMode.HALF_UP).intValue();
    }

    /**
     * Writes to the private "telvaro" preferences file; commit writes synchronously, so the value
     * is on disk when this returns.
     */
    public static void putPreference(String name, String value) {
        SharedPreferences sp = TelvaRo.appContext.getSharedPreferences("telvaro", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(name, value);
        edit.commit();
    }

    /**
     * Reads from the same "telvaro" file putPreference writes to, and returns null when the key is
     * absent.
     */
    public static String getPreference(String name) {
        return TelvaRo.appContext.getSharedPreferences("telvaro", Context.MODE_PRIVATE).getString(name, null);
    }

    /**
     * Pads only values 0 to 9, so 7 gives "07"; 123 and -3 come back unchanged as "123" and "-3".
     */
    public static String padTwoDigits(int day) {
        if (day >= 0 && day < 10) {
            return "0" + Integer.toString(day);
        } else {
            return "" + day;
        }
    }

    /**
     * Builds the share panel the same way shareProduct does, but with the shop link. A result
     * callback is attached only when consignmentId is not blank. On success it reports
     * UserConsignmentSale to the server with the consignment id and the logged-in user id. Without
     * a consignmentId, share results get no toast.
     */
    public static void shareShop(String pictureurl, final String shopId, String title, String text, final String consignmentId) {
        pictureurl = pictureurl.replace("https", "http");
        ShareSDK.initSDK(TelvaRo.appContext);
        final OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 设置分享内容回调
        oks.setShareContentCustomizeCallback(new ShareTextCustomizer(text + "https://h5.shopapp.example/shop/toshop?shopId=" + shopId + "&appId=02"));
        oks.setTitle(title);
        oks.setTitleUrl("https://h5.shopapp.example/shop/toshop?shopId=" + shopId + "&appId=02");
        oks.setText(text);
        oks.setUrl("https://h5.shopapp.example/shop/toshop?shopId=" + shopId + "&appId=02");

        oks.setImageUrl(pictureurl);
        oks.setComment("。。。。");
        oks.setSite("示例商城");

        if (!isBlank(consignmentId)) {
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    showToast("分享失败");
                }

                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    showToast("分享成功");

                    FormRequest request = new FormRequest();
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put("consignmentId", consignmentId);
                    map.put("userId", TelvaRo.getLoginUserId());

                    request.post("UserConsignmentSale", map, new BaseRequest.Callback() {
                        @Override
                        public void onComplete(XmlData xmlData) {
                            showPrompt("钱已经收入囊中");
                        }

                        @Override
                        public void onFailed(XmlData xmlData, String msg) {
                            // The server's description takes precedence over msg when the response
                            // was parsed; if both are blank, no prompt is shown.
                            if (!isBlank(xmlData)) {
                                msg = xmlData.getRespDesc();
                            }

                            if (!CommonUtils.isBlank(msg)) {
                                showPrompt(msg);
                            }
                        }
                    });
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    showToast("取消分享");
                }
            });
        }

        addCopyLinkButton(oks, "https://h5.shopapp.example/shop/toshop?shopId=" + shopId + "&appId=02");

        // 启动分享GUI
        oks.show(TelvaRo.appContext);
    }

    //防止狂点
    public static boolean isRapidClick() {
        // A click within 500 ms of the last accepted click is reported as rapid and does not move
        // lastClickTime, so taps at 0, 300 and 600 ms are accepted, rejected, and accepted. One
        // timestamp serves every caller, so a tap on one button can block a tap on another.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) < 500) {
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }

    }

    /**
     * Resolves through appContext's resources, so the text follows that context's locale.
     */
    public static String getStringRes(int Id) {
        return TelvaRo.appContext.getResources().getString(Id);
    }

    /**
     * Turns a cent amount into grouped yuan text: "--" becomes "-", the value is divided by 100,
     * given two decimals, then grouped. "-123456" becomes "-1,234.56". Blank input gives "", and a
     * parse failure prints the stack trace and also returns "".
     */
    public static String formatCentsToYuan(String value) {
        String result = "";

        if (isBlank(value)) {
            return result;
        } else {
            try {
                value = value.replace("--", "-");
                result = "";
                result += CommonUtils.formatThousands(CommonUtils.formatDecimal((Double.valueOf(value) / 100)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * appContext is cast to Activity, so it must be one. The dialog is built once with default
     * cancelability and shown again on later calls if hidden.
     */
    public static void showLoading() {
        //为了处理当执行显示的时候该页面正在被finish掉的问题
        if (!((Activity) TelvaRo.appContext).isFinishing()) {

            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(TelvaRo.appContext);
                loadingDialog.show();
            } else if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Unlike the other share methods, this one uses the panel's dialog mode and sets no content
     * customizer, so every platform gets the same title, text and URL. A blank tradeName falls
     * back to a fixed icon URL; otherwise tradeName itself is used as the image URL.
     */
    public static void sharePo(String tradeNo, String tradeName) {
        ShareSDK.initSDK(TelvaRo.appContext);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("付了这笔钱，我们才是真爱");
        oks.setTitleUrl("https://front.shopapp.example/po!po.ac?poId=" + tradeNo);
        oks.setText("其实，我一直都在你身后，就差你帮我付了它");

        if (CommonUtils.isBlank(tradeName)) {
            oks.setImageUrl("http://cdn.shopapp.example/applition_icon.png");
        } else {
            oks.setImageUrl(tradeName);
        }

        oks.setUrl("https://front.shopapp.example/po!po.ac?poId=" + tradeNo);

        oks.setComment("。。。。");
        oks.setSite("示例商城");
        oks.setSiteUrl("https://front.shopapp.example/po!po.ac?poId=" + tradeNo);

        oks.setDialogMode();
        addCopyLinkButton(oks, "https://front.shopapp.example/po!po.ac?poId=" + tradeNo);
        oks.show(TelvaRo.appContext);
    }

    /**
     * Blank or shorter than 11 characters gives "". Otherwise the first three and last four
     * characters are kept around four stars, e.g. "12345678901" becomes "123****8901".
     */
    public static String maskPhone(String phone) {
        if (isBlank(phone) || phone.length() < 11) return "";
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length());
    }

    /**
     * setCancelable(false) is applied only when this call builds the dialog. A dialog already
     * built by showLoading is reused as it is, cancelable, until dismissLoading clears it.
     */
    public static void showBlockingLoading() {
        //为了处理当执行显示的时候该页面正在被finish掉的问题
        if (!((Activity) TelvaRo.appContext).isFinishing()) {

            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(TelvaRo.appContext);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            } else if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Clearing the field even when the dialog is not showing makes the next show call build a new
     * dialog with its own cancelability.
     */
    public static void dismissLoading() {
        if (loadingDialog != null) {

            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            loadingDialog = null;
        }
    }

    /**
     * Returns true only for status "2". Statuses "0", "-2" and any unknown value show a prompt
     * whose OK button opens VerifyPhotoActivity, while "1" and "-1" show plain prompts.
     * TelvaRo.status must not be null, because equals is called on it.
     */
    public static boolean checkRealNameStatus() {
        // status	String	状态 0-初始 1-提交 2-通过 -1-禁用 -2-拒绝
        boolean result = false;
        // 触发跳转
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TelvaRo.appContext, VerifyPhotoActivity.class);
                TelvaRo.appContext.startActivity(intent);

                // Dismisses whichever dialog promptDialog holds at click time, which is the one
                // stored below unless another call has replaced it.
                promptDialog.dismiss();
            }
        };
        if (TelvaRo.status.equals("0")) {
            promptDialog = showPrompt("未实名认证用户，请进行实名认证");
            promptDialog.setOkButton("", listener);
        } else if (TelvaRo.status.equals("1")) {
            showPrompt("实名认证审核中");
        } else if (TelvaRo.status.equals("-2")) {
            promptDialog = showPrompt("您提交的实名认证审核失败，请重新进行实名认证");
            promptDialog.setOkButton("", listener);
        } else if (TelvaRo.status.equals("-1")) {
            showPrompt("您的账户已被冻结");
        } else if (TelvaRo.status.equals("2")) {
            result = true;
        } else {
            promptDialog = showPrompt("未实名认证用户，请进行实名认证");
            promptDialog.setOkButton("", listener);
        }

        return result;
    }

    /**
     * 手机验证
     *
     * @param mobile
     * @return 若合法，则返回真
     */
    public static boolean isValidPhone(String mobile) {
        // Checks in order: blank, length other than 11, then the pattern of 1 followed by a
        // character from the bracketed set and nine digits. Each failure shows its own toast and
        // returns false.
        boolean valid = false;
        if (isBlank(mobile)) {
            showToast(getStringRes(R.string.null_phone));
        } else if (mobile.length() != 11) {
            showToast(getStringRes(R.string.wrong_phone));
        } else {
            Pattern p = Pattern.compile("^(1[3,4,5,8,7])\\d{9}$");
            Matcher m = p.matcher(mobile);

            if (!m.matches()) {
                showToast(getStringRes(R.string.wrong_phone));
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * 验证码验证
     *
     * @param smscode
     * @return 若合法，则返回真
     */
    public static boolean isValidSmsCode(String smscode) {
        // TelvaRo.searchKeyword must hold the expected digest before checking; if it is blank, the
        // user is told to request a code first. The entered code is accepted only when it is 6
        // characters long and its DigestUtil digest equals that value, and the digest is also
        // passed to the debug log.
        boolean valid = false;
        if (isBlank(TelvaRo.searchKeyword)) {
            showToast(getStringRes(R.string.need_get_message));
        } else if (isBlank(smscode)) {
            showToast(getStringRes(R.string.null_message));
        } else {
            TelvaRo.logDebug(new String[]{DigestUtil.digest(smscode)});
            if (smscode.length() != 6 || !DigestUtil.digest(smscode).equals(TelvaRo.searchKeyword)) {
                showToast(getStringRes(R.string.wrong_message));
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Shows at most one re-login prompt at a time, skipping when the shared promptDialog is still
     * showing or the Activity is finishing. Its button dismisses the prompt and calls
     * goToLogin(2).
     */
    public static void showReloginPrompt(String text) {
        if ((promptDialog == null || !promptDialog.isShowing()) && !((Activity) TelvaRo.appContext).isFinishing()) {

            promptDialog = new PromptDialog(TelvaRo.appContext, text, PromptDialog.THEME.SIMPLE_OK);
            promptDialog.show();
            promptDialog.setOkButton(getStringRes(R.string.dialog_relogin), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promptDialog.dismiss();
                    goToLogin(2);

                }
            });
        }
    }

    /**
     * Opens LoginActivity with the identity in the "data" extra, and clears promptDialog so
     * showReloginPrompt can build a new prompt later.
     */
    private static void goToLogin(int loginidentity) {


        Intent intent = new Intent();
        intent.setClass(TelvaRo.appContext, LoginActivity.class);
        intent.putExtra("data", loginidentity);
        TelvaRo.appContext.startActivity(intent);
        promptDialog = null;
    }

    /**
     * Dispatches on length: 18 characters need a non-zero first digit, five digits, a four-digit
     * year starting 1–9, month and day fields, and three digits plus a final digit or X/x. 15
     * characters need eight digits, month, day and three digits. Any other length gets its own
     * toast.
     */
    public static boolean isValidIdCard(String nid) {
        boolean valid = false;
        if (isBlank(nid)) {
            showToast("请输入身份证号！");
        } else if (nid.length() == 18) {
            //18为身份证判断
            Pattern p18 = Pattern.compile("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[X]|\\d{3}[x])$");
            Matcher m18 = p18.matcher(nid);
            if (!m18.matches()) {
                showToast("身份证号格式错误！");
            } else {
                valid = true;
            }
        } else if (nid.length() == 15) {
            //15位身份证判断
            Pattern p15 = Pattern.compile("^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$");
            Matcher m15 = p15.matcher(nid);
            if (!m15.matches()) {
                showToast("身份证号格式错误！");
            } else {
                valid = true;
            }
        } else {
            showToast("身份证号长度错误！");
        }
        return valid;
    }

    /**
     * Uses the application context, so the short toast doesn't depend on appContext being an
     * Activity.
     */
    public static void showToast(String text) {
        Toast.makeText(TelvaRo.appContext.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only non-blank text and a minimum of 6 characters are required; there is no upper limit or
     * character rule.
     */
    public static boolean isValidPassword(String psd) {
        boolean valid = false;
        if (isBlank(psd)) {
            showToast(getStringRes(R.string.null_psd));
        } else if (psd.length() < 6) {
            showToast(getStringRes(R.string.wrong_psd));
        } else {
            valid = true;
        }
        return valid;
    }

    // 设置屏幕亮度  
    public static void setScreenBrightness(int val) {
        // Maps 0–255 onto the window's 0–1 brightness (128 gives about 0.50). Only the current
        // Activity's window changes, and appContext must be an Activity.
        Window window = ((Activity) TelvaRo.appContext).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = val / 255f;
        window.setAttributes(lp);
    }

    /**
     * Builds and shows a new OK-only dialog on every call and returns it so the caller can attach
     * buttons; the promptDialog field is not touched.
     */
    public static PromptDialog showPrompt(String text) {
        PromptDialog promptDialog = new PromptDialog(TelvaRo.appContext, text, PromptDialog.THEME.SIMPLE_OK);
        promptDialog.show();
        return promptDialog;
    }

    /**
     * Accepts one or more characters from the CJK range 4E00–9FA5, ASCII letters, digits and
     * whitespace, so an empty string fails and shows the error toast. A null str throws in
     * matcher.
     */
    public static boolean isValidName(String str, String error) {
        boolean flag = true;
        Pattern p = Pattern.compile("^[\\u4E00-\\u9FA5A-Za-z0-9\\s]+$");
        Matcher m = p.matcher(str);

        if (!m.matches()) {

            flag = false;
            CommonUtils.showToast(error);
        }

        return flag;
    }

    /**
     * Scales a size from a 1080-pixel-wide design to the real screen width; on a 540-pixel screen,
     * 30 becomes 15, with the fraction dropped by the int cast.
     */
    public static int scaleToScreen(int size) {
        // 获取屏幕宽度，用于按尺寸等比变化
        return (int) (TelvaRo.getScreenWidth() / (float) 1080 * size);
    }

    /**
     * Replaces the share text with the combined text and link only for the SMS, Sina Weibo and
     * Email platforms; others keep the text set on the OnekeyShare.
     */
    static class ShareTextCustomizer implements ShareContentCustomizeCallback {

        String text = "";

        public ShareTextCustomizer(String text) {
            this.text = text;
        }

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            if (ShortMessage.NAME.equals(platform.getName()) || SinaWeibo.NAME.equals(platform.getName()) || Email.NAME.equals(platform.getName())) {
                paramsToShare.setText(text);
            }
        }
    }

}
