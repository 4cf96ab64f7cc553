/*
 * Static helpers that turn stored accounts into QR payload strings and back, check and normalise
 * Base32 secrets, lay out codes for display, and draw, stack and save shareable QR images.
 * spliceAccountString calls getQrString for each account and joins up to four payloads per string
 * with "&&&&", the separator parseQrString splits on when reading a scanned code. The image path
 * runs createBitmap per page, then getLongBitmap to stack pages through mergeBitmap_TB, then
 * addLogPic to add a branded footer, after which saveImageToGallery can write the result. The
 * class holds only constants, so no call order is required between its methods.
 */
package com.bravatro.eagletotpauth.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;

import com.bravatro.eagletotpauth.R;
import com.bravatro.eagletotpauth.app.MyApplication;
import com.bravatro.eagletotpauth.bean.AccountPassCode;
import com.zhangyf.library.utils.Base32String;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Utils {

    /**
     * Preference key strings for lock and launch flags; of these, only IS_FIRST_LAUNCHER is read
     * in this class, by isFirstLauncher.
     */
    public static final String IS_EDIT_EXPORT_LOCK="is_edit_export_lock";
    /**
     * start lock app
     */
    public static final String IS_LAUNCHER_LOCK="is_launcher_lock";
    /**
     * gesture lock
     */
    public static final String IS_GESTURE_LOCK="is_gesture_lock";
    public static final String IS_FIRST_LAUNCHER="is_first_launcher";
    public static final String IS_START_LOCK="is_start_lock";
    public static final String PWD_GESTURE ="pwd_gesture";
    public static final String IS_FINGER_LOCK="is_finger_lock";
    /**
     * Code point 8201 is U+2009, the Unicode thin space, used as the default group separator by
     * the three-argument formatCode.
     */
    public static final char CHAR_THIN_SPACE = 8201;

    // 根据账户信息拼接二维码字符串
    public static String getQrString(AccountPassCode accountPassCode){

        // SHA1 is the fallback when the stored algorithm names none of the four checked below;
        // matching is by substring, so a stored "HMACSHA256" yields "SHA256" and "HMACSHA1" yields
        // "SHA1".
        String algorithm = "SHA1";

        if(accountPassCode.getAlgorithm().contains("SHA1")){
            algorithm="SHA1";
        }else if(accountPassCode.getAlgorithm().contains("SHA256")){
            algorithm="SHA256";
        }else if(accountPassCode.getAlgorithm().contains("MD5")){
            algorithm="MD5";
        }else if(accountPassCode.getAlgorithm().contains("SHA512")){
            algorithm="SHA512";
        }

        // Issuer and email are URL-encoded so characters such as spaces, colons or "&" do not
        // split the payload's path or query; if encoding throws, the empty initial value is
        // written instead.
        String issuer = "";
        try {
            issuer = URLEncoder.encode(accountPassCode.getIssuer(),"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String email = "";
        try {
            email=URLEncoder.encode(accountPassCode.getEmail(),"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Arguments go into DbConst.QRFORMAT in this order: encoded email, raw secret, period,
        // digits, short algorithm name, encoded issuer.
        return String.format(DbConst.QRFORMAT,
                email,
                accountPassCode.getSecret(),
                accountPassCode.getPeriod(),
                accountPassCode.getDigits(),
                algorithm,
                issuer);
    }

    // 解析二维码 secret issuer 字符串
    public static List<AccountPassCode> parseQrString(String qrString){
        List<AccountPassCode> accounts = new ArrayList<>();

        // Several payloads can share one scanned string, separated by "&&&&" as produced by
        // spliceAccountString; each piece is parsed on its own, and a piece that yields no usable
        // account is skipped rather than failing the whole scan.
        String[] split = qrString.split("&&&&");

        for(int i=0;i<split.length;i++){
            AccountPassCode accountPassCode = new AccountPassCode();

            String s = split[i];
            Uri uri = Uri.parse(s);
            if (!uri.isHierarchical()) {
                continue; // e.g. a "WIFI:" or "mailto:" code: it has no query to read
            }

            // With no last path segment there is no account label, so only secret and issuer are
            // read and the issuer is stored as the email; a missing secret or issuer nulls the
            // entry so the final check drops it.
            if(TextUtils.isEmpty(uri.getLastPathSegment())){
                String secret = uri.getQueryParameter("secret");
                String issuer = uri.getQueryParameter("issuer");
                if(TextUtils.isEmpty(secret) ||TextUtils.isEmpty(issuer)){
                    accountPassCode=null;
                }else{
                    // A secret that fails validateKey is not stored on the entry.
                    if (validateKey(secret)) {
                        secret = getEnteredKey(secret);
                        accountPassCode.setSecret(secret);
                    }
                    accountPassCode.setEmail(issuer);
                }
            }else{
                String secret = uri.getQueryParameter("secret");
                String period = uri.getQueryParameter("period");
                String digits = uri.getQueryParameter("digits");
                String algorithm = uri.getQueryParameter("algorithm");
                String issuer = uri.getQueryParameter("issuer");
                // The account label is the last segment of the still-encoded path, decoded here so
                // "%40" becomes "@"; if a malformed escape makes decoding throw, the encoded text
                // is kept.
                String[] encodedSegments = uri.getEncodedPath().split("/");
                String email = encodedSegments[encodedSegments.length - 1];
                try {
                    email=URLDecoder.decode(email,"utf-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }

                if(!TextUtils.isEmpty(issuer)){
                    accountPassCode.setIssuer(issuer);
                }
                // The secret is stored in its 1→I, 0→O corrected form, the same form validateKey
                // decoded.
                if( !TextUtils.isEmpty(secret) && validateKey(secret)){
                    secret = getEnteredKey(secret);
                    accountPassCode.setSecret(secret);
                }
                // Period and digits are copied only when inside the accepted ranges; otherwise
                // those fields are not touched.
                if(validatePeriod(period)){
                    accountPassCode.setPeriod(period);
                }
                if(validateDigits(digits)){
                    accountPassCode.setDigits(digits);
                }
                if(!TextUtils.isEmpty(algorithm)){
                    // The query value is matched as a substring of each full HMAC name, so
                    // "SHA256" maps to "HMACSHA256" and "MD5" to "HMACMD5", while a short value
                    // such as "SHA" matches the first name, HMACSHA1; the check is case-sensitive,
                    // so a lowercase value matches none and the algorithm is left unchanged.
                    if("HMACSHA1".contains(algorithm)){
                        accountPassCode.setAlgorithm("HMACSHA1");
                    }else if("HMACSHA256".contains(algorithm)){
                        accountPassCode.setAlgorithm("HMACSHA256");
                    }else if("HMACMD5".contains(algorithm)){
                        accountPassCode.setAlgorithm("HMACMD5");
                    }else if("HMACSHA512".contains(algorithm)){
                        accountPassCode.setAlgorithm("HMACSHA512");
                    }
                }
                if(!TextUtils.isEmpty(email)){
                    accountPassCode.setEmail(email);
                }
            }

            // An entry is kept only when it is non-null and has both a non-empty email and a
            // non-empty secret.
            if(accountPassCode!=null && !TextUtils.isEmpty(accountPassCode.getEmail()) && !TextUtils.isEmpty(accountPassCode.getSecret())){
                accounts.add(accountPassCode);
            }
        }

        // Callers get null, not an empty list, when no piece yielded an account.
        if(accounts.size()==0){
            accounts=null;
        }
        return  accounts;
    }

    /**
     * Packs accounts into QR strings of at most four payloads each, joined with "&&&&". Trace for
     * six accounts: i=0 starts a buffer, i=1..3 append with separators and i=3 flushes four; i=4
     * starts a new buffer, i=5 appends and, being last, flushes two, giving two strings. A null
     * list returns null; an empty list returns an empty list.
     */
    public static List<String> spliceAccountString(List<AccountPassCode> accounts){
        List<String> qrString = new ArrayList<>();
        StringBuffer buffer = new StringBuffer();
        if(accounts!=null){
            for(int i=0;i<accounts.size();i++){
                // Index 0 and every multiple of 4 start a fresh group, so no separator precedes
                // them.
                if(i==0 || (i%4==0)){
                    buffer.append(getQrString(accounts.get(i)));
                }else{
                    buffer.append("&&&&");
                    buffer.append(getQrString(accounts.get(i)));
                    if((i+1)%4==0){
                        String qrSub = buffer.toString();
                        qrString.add(qrSub);
                        buffer.setLength(0);
                    }
                }
                // The final group is flushed here when it holds fewer than four; when it holds
                // exactly four the flush above has already emptied the buffer, so the length check
                // stops an empty extra string.
                if(i+1==accounts.size() && buffer.length()>0){
                    qrString.add(buffer.toString());
                }
            }
        }else{
            qrString=null;
        }


        return  qrString;
    }

    /**
     * Given a secret key string entered by the user, adjust any characters that might have been misread, if necessary.
     */
    public static String getEnteredKey(String secret) {
        // convert from the 1 -> I and 0 -> O misinterpretations
        return secret.replace('1', 'I').replace('0', 'O');
    }
    /**
     * Decodes the corrected secret as Base32; a decoding error or a result shorter than
     * MyApplication.MIN_KEY_BYTES rejects it.
     */
    public static boolean validateKey(String secret) {
        String userEnteredKey = getEnteredKey(secret);
        try {
            byte[] decoded = Base32String.decode(userEnteredKey);

            if (decoded.length < MyApplication.MIN_KEY_BYTES) { // at least 80 bits
                return false;
            }
        } catch (Base32String.DecodingException e) {
            return false;
        }
        return true;
    }

    /**
     * Splits address into groups of groupSize characters, each in a monospace span, separated by
     * groupSeparator, or by a newline when the address characters consumed so far are a multiple
     * of lineSize. Example: 10 characters, groupSize 4, lineSize 8 give "abcd", separator, "efgh",
     * a newline because 8 % 8 == 0, then "ij" with nothing after it. groupSize must be positive
     * for the loop to advance; a lineSize of 0 or less disables newlines.
     */
    public static Editable formatCode(String prefix, String address, int groupSize, int lineSize, char groupSeparator ) {
        SpannableStringBuilder builder;

        // append prefix when exist
        if( prefix != null ) {
            // The prefix is copied in unstyled, and lineSize counts only address characters, not
            // the prefix.
            builder = new SpannableStringBuilder( prefix );
        }
        else {
            builder = new SpannableStringBuilder();
        }

        int len = address.length();

        // generate spans and separators
        for (int i=0; i < len; i = i + groupSize ) {

            // omit separator during last group
            int nextStep = i + groupSize;
            boolean needsSeparator = nextStep < len;

            // truncate last group if exceeds limit
            if( !needsSeparator ) {
                nextStep = len;
             }

            String segment = address.substring(i, nextStep);

            builder.append(segment);

            // generate monospace styled span
            builder.setSpan(
                    new TypefaceSpan("monospace"),
                    builder.length() - segment.length(),
                    builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // add a separator if there are remaining groups
            if( needsSeparator ) {
                boolean isNewline = lineSize > 0 && nextStep % lineSize == 0;
                builder.append( isNewline ? '\n' : groupSeparator );
            }
        }

        return builder;
    }

    public static Editable formatCode(String address, int groupSize, int lineSize) {
        return formatCode(null, address, groupSize, lineSize, CHAR_THIN_SPACE);
    }

    public static boolean validatePeriod( String period ) {
        try {
            // Empty input is rejected before parsing, so only non-numeric or out-of-range text
            // reaches the catch; any whole number of at least 30 is accepted, with no upper bound
            // besides Long's range.
            return !TextUtils.isEmpty(period) && Long.parseLong( period ) >= 30;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean validateDigits( String digits ) {
        try {
            // Accepts whole numbers 6 through 9 inclusive; null, empty and non-numeric text give
            // false.
            return !TextUtils.isEmpty(digits) && Integer.valueOf(digits) >= 6 && Integer.valueOf(digits) <= 9;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Wraps one QR bitmap in a white page with 60 px margins left, top and right and a 100 px
     * footer strip below. Example: a 400×400 input gives a 520×620 page, the image at (60,60) and
     * the footer from y=520 to 620, leaving a 60 px gap under the image. Returns null when b is
     * null.
     */
    public static Bitmap createBitmap(Bitmap b, int index,String msg, int total){
        Bitmap canvasBitmap = null;
        if(b!=null){
            String createStr = index + "/" + total;
            int startPadding = 60;
            int endPadding = 60;
            int contentPadding = 120;
            int footerHeight = 100;
            int width = b.getWidth();
            int height = b.getHeight();
            canvasBitmap = Bitmap.createBitmap(width + startPadding + endPadding, height + contentPadding + footerHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(canvasBitmap);
            canvas.drawColor(Color.parseColor("#ffffff"));
            // startPadding also serves as the top offset; contentPadding of 120 is that 60 px top
            // margin plus the 60 px gap above the footer.
            canvas.drawBitmap(b, startPadding, startPadding, null);
            Rect rect1 = new Rect(0, height + contentPadding, width + startPadding + endPadding , height + contentPadding + footerHeight);
            Paint rPaint = new Paint();
            rPaint.setColor(Color.parseColor("#F2F6FA"));
            rPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect1, rPaint);

            Paint textPaint = new Paint();
            textPaint.setColor(Color.parseColor("#FF314e8c"));
            textPaint.setTextSize(40);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(Paint.Align.CENTER);
            Rect bounds = new Rect();
            textPaint.getTextBounds(createStr, 0, createStr.length(), bounds);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float top = fontMetrics.top;//为基线到字体上边框的距离
            float bottom = fontMetrics.bottom;//为基线到字体下边框的距离
            // FontMetrics top is negative and bottom positive, so subtracting their average from
            // the strip's centre puts the baseline where the text's full extent is vertically
            // centred. Example: top -40 and bottom 10 put the baseline at centerY + 15.
            int baseLineY = (int) (rect1.centerY() - top / 2 - bottom / 2);
            // With centre alignment x is the text's midpoint, so this puts the label's right edge
            // endPadding (60 px) from the page's right edge.
            canvas.drawText(createStr,rect1.width() - bounds.width() / 2 - endPadding,baseLineY,textPaint);

            textPaint.setColor(Color.parseColor("#999999"));
            textPaint.setTextSize(40);
            textPaint.setTextAlign(Paint.Align.LEFT);

            Rect captionRect = new Rect();
            textPaint.getTextBounds(msg, 0, msg.length(), captionRect);
            Paint.FontMetrics captionFontMetrics = textPaint.getFontMetrics();
            float captionTop = captionFontMetrics.top;//为基线到字体上边框的距离
            float captionBottom = captionFontMetrics.bottom;//为基线到字体下边框的距离
            int baseCaptionLineY = (int) (rect1.centerY() - captionTop / 2 - captionBottom / 2);
            // Left alignment with x at half the width minus half the caption width centres the
            // caption horizontally; it shares the index label's vertical centring.
            canvas.drawText(msg,rect1.width() /2 - captionRect.width() / 2,baseCaptionLineY,textPaint);
        }
        return canvasBitmap;
    }

    /**
     * Builds one page per bitmap and stacks them top to bottom. Every page but the last is
     * captioned with 4 and the last with the remainder, matching the four-per-string grouping of
     * spliceAccountString: 6 accounts over 2 pages give 4, then 6 - 1*4 = 2. An empty bitmapList
     * returns null.
     */
    public static Bitmap getLongBitmap(Context context,List<Bitmap> bitmapList,List<AccountPassCode> selList){
        Bitmap tempBitmap = null;
        String printContent = context.getResources().getString(R.string.code_include);
        for(int i=0;i<bitmapList.size();i++){
            Bitmap bitmap = null;
            if(i+1==bitmapList.size()){
                // A single page reports the full selection size directly.
                if(bitmapList.size()==1){
                    bitmap = Utils.createBitmap(bitmapList.get(i),i+1,String.format(printContent,""+selList.size()),bitmapList.size());
                }else{
                    bitmap = Utils.createBitmap(bitmapList.get(i),i+1,String.format(printContent,""+(selList.size()-(i*4))),bitmapList.size());
                }
            }else{
                bitmap = Utils.createBitmap(bitmapList.get(i),i+1,String.format(printContent,"4"),bitmapList.size());
            }
            if(i==0){
                tempBitmap=bitmap;
            }else{
                // Each new page is merged under the image built so far, at the wider of the two
                // widths.
                tempBitmap=mergeBitmap_TB(tempBitmap,bitmap,true);
            }

        }
        return tempBitmap;
    }


    /**
     * Stacks two bitmaps vertically at a common width: the wider of the two when isBaseMax is
     * true, otherwise the narrower, with the other scaled to that width keeping its aspect ratio.
     * Returns null if either input is null or recycled.
     */
    public static Bitmap mergeBitmap_TB(Bitmap topBitmap, Bitmap bottomBitmap, boolean isBaseMax) {

        Bitmap newBitmap = null;
        if (null == topBitmap || topBitmap.isRecycled()
                || null == bottomBitmap || bottomBitmap.isRecycled()) {
            return newBitmap;
        }
        // 统一宽度
        int width;
        if (isBaseMax) {
            width = (topBitmap.getWidth() > bottomBitmap.getWidth()) ? topBitmap.getWidth() : bottomBitmap.getWidth();
        } else {
            width = (topBitmap.getWidth() < bottomBitmap.getWidth()) ? topBitmap.getWidth() : bottomBitmap.getWidth();
        }

        Bitmap tempBitmapT = topBitmap;
        Bitmap tempBitmapB = bottomBitmap;

        // Since width equals one of the two input widths, at most one bitmap needs scaling, so an
        // else-if suffices. Example: top 520×620 and bottom 400×300 with isBaseMax give width 520,
        // and the bottom is scaled to 520×390.
        if (topBitmap.getWidth() != width) {
            tempBitmapT = Bitmap.createScaledBitmap(topBitmap, width, (int) (((float) topBitmap.getHeight())
                    / ((float) topBitmap.getWidth()) * ((float) width)), false);
        } else if (bottomBitmap.getWidth() != width) {
            tempBitmapB = Bitmap.createScaledBitmap(bottomBitmap, width, (int) (((float) bottomBitmap.getHeight())
                    / ((float) bottomBitmap.getWidth()) * ((float) width)), false);
        }

        // 总高度
        int height = tempBitmapT.getHeight() + tempBitmapB.getHeight();
        newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas cv = new Canvas(newBitmap);
        Rect rectTop = new Rect(0, 0, tempBitmapT.getWidth(), tempBitmapT.getHeight());
        Rect rectBottom = new Rect(0, 0, tempBitmapB.getWidth(), tempBitmapB.getHeight());

        // The bottom image lands directly under the top one; its source and destination rectangles
        // are the same size, so it is not stretched again.
        Rect rectBottomT = new Rect(0, tempBitmapT.getHeight(), width, height);

        cv.drawBitmap(tempBitmapT, rectTop, rectTop, null);
        cv.drawBitmap(tempBitmapB, rectBottom, rectBottomT, null);
        return newBitmap;
    }

    /**
     * Appends a #F2F6FA footer below the content holding the app icon and app name side by side,
     * with 40 px above and below the icon row, so the result is the content's width and
     * contentHeight + icon height + 80 tall.
     */
    public static Bitmap addLogPic(Context context,Bitmap contentBitmap){
        String appName = context.getString(R.string.app_name);
        Bitmap logBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_share_app);
        int contentWidth = contentBitmap.getWidth();
        int contentHeight = contentBitmap.getHeight();
        int logBitmapWidth = logBitmap.getWidth();
        int logBitmapHeight = logBitmap.getHeight();

        Bitmap canvasBitmap = Bitmap.createBitmap(contentWidth, contentHeight + logBitmapHeight + 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawColor(Color.parseColor("#F2F6FA"));
        canvas.drawBitmap(contentBitmap, 0, 0, null);

        Paint textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#000000"));
        textPaint.setTextSize(50);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        Rect bounds = new Rect();
        textPaint.getTextBounds(appName, 0,appName.length(), bounds);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;//为基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//为基线到字体下边框的距离
        // This left x centres a row made of the icon, a 40 px gap and the name text within the
        // content width.
        canvas.drawBitmap(logBitmap,(contentWidth - bounds.width() - logBitmap.getWidth() - 40) / 2,contentHeight + 40,null);
        // The baseline centres the name on the icon's vertical midpoint, using the same
        // FontMetrics centring as createBitmap.
        int baseLineY = (int)(contentHeight + 40 +  logBitmapHeight/2  - top/2 - bottom/2);
        canvas.drawText(appName,(contentWidth - bounds.width() - logBitmap.getWidth() - 40) / 2 + logBitmap.getHeight() + 40,baseLineY,textPaint);
        return canvasBitmap;
    }

    /**
     * Derives a stable colour from the first six characters of the secret, so the same secret
     * always gets the same colour. Short secrets are repeated and padded with F: "ABC" becomes
     * "ABCABC" and "" becomes "FFFFFF".
     */
    public static String getRandColorFromSecret(String secret) {

        String color = "";
        String colorStr = "";
        if (secret.length() >= 6) {
            colorStr = secret.substring(0, 6);
        } else {
            colorStr = (secret + secret + "FFFFFF").substring(0, 6);
        }
        for (int i = 0; i < colorStr.length(); i++) {
            char c = colorStr.charAt(i);
            // Hex letters of either case and digits 1 to 8 pass through, while 0 and 9 fail this
            // test and become F. Letters G–Z and g–z fold onto A–F and a–f by their distance from
            // G or g modulo 6. Example: "JBSWY3" gives J→D, B, S→A, W→E, Y→A, 3, so "#DBAEA3".
            if ((c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f') || (c > '0' && c < '9')) {
                color += c;
            } else if (c >= 'G' && c <= 'Z') {
                color += (char) ((c - 71) % 6 + 65);
            } else if (c >= 'g' && c <= 'z') {
                color += (char) ((c - 103) % 6 + 97);
            } else {
                color += "F";
            }
        }
        return "#" + color;


    }

    /**
     * Each call draws three random byte values; single-digit hex results are left-padded, so 10
     * becomes "0A" and the result is always seven characters.
     */
    public static String getRandColorCode() {
        String r, g, b;
        Random random = new Random();
        r = Integer.toHexString(random.nextInt(256)).toUpperCase();
        g = Integer.toHexString(random.nextInt(256)).toUpperCase();
        b = Integer.toHexString(random.nextInt(256)).toUpperCase();

        r = r.length() == 1 ? "0" + r : r;
        g = g.length() == 1 ? "0" + g : g;
        b = b.length() == 1 ? "0" + b : b;

        return "#" + r + g + b;
    }

    // dp 转换为 px
    public static int toPx(Context context,float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 保存图片到图库
     */
    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        // 保存图片的路径
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "eagle2fa";

        // The folder is created with mkdir, which makes only its last level; the file name is the
        // current time in milliseconds plus ".jpg".
        File appDir = new File(savePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);

        try {
            // The bitmap is written as JPEG at quality 60, and the stream is closed in finally
            // even if compress or flush throws.
            FileOutputStream fos = new FileOutputStream(file);
            boolean isSuccess;
            try {
                //通过io流的方式来压缩保存图片
                isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            //保存图片后发送广播通知更新数据库
            Uri uri = Uri.fromFile(file);
            // The media scanner broadcast lets gallery apps index the new file; it is sent
            // whenever writing did not throw, the method then returns compress's result, and an
            // IOException gives false.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return isSuccess;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads versionName from the app's own PackageInfo; any exception leaves the empty string.
     */
    public static String getVersionName(Context ctx) {
        String versionName ="";
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(),0);
            versionName = packInfo.versionName;
        }catch (Exception e){

        }

        return versionName;
    }

    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks lists only the app's own tasks, so the app's process importance is read.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Returns true as soon as a process named after the package is found at any
                // importance other than foreground; a null list or no matching process gives
                // false.
                if (process.processName.equals(context.getPackageName())
                        && process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isFirstLauncher(){
        // Negates the stored IS_FIRST_LAUNCHER flag, so it reports a first launch while that value
        // reads false.
        return !SPManager.getInstance().getBoolean(Utils.IS_FIRST_LAUNCHER);
    }
}
