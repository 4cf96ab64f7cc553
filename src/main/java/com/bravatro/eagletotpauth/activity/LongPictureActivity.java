/*
 * Shows the selected accounts as one tall image of stacked QR codes for batch export, and lets the
 * user save or share it. On creation it loads all accounts from AccountPassCodeManager and keeps
 * those marked selected. Utils.spliceAccountString turns them into QR strings, Qr.bitmap renders
 * each string, and Utils.getLongBitmap stitches the results. The stitched image in longBitmap is
 * used by the long-press share handler and the top-right save handler, and onDestroy recycles it.
 * If no QR string can be built, the screen shows an error toast and finishes at once.
 */
package com.bravatro.eagletotpauth.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravatro.eagletotpauth.R;
import com.bravatro.eagletotpauth.bean.AccountPassCode;
import com.bravatro.eagletotpauth.database.AccountPassCodeManager;
import com.bravatro.eagletotpauth.qrcode.Qr;
import com.bravatro.eagletotpauth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量导出：显示二维码长图的界面
 */
public class LongPictureActivity extends BaseActivity {
    private ImageView ivQr;
    //选中的item数据集合
    private List<AccountPassCode> selList;
    //所有的数据集合
    private List<AccountPassCode> list;
    //生成的二维码Bitmap
    private List<Bitmap> bitmapList;
    private AccountPassCodeManager manager;
    //拼接后的长图
    private Bitmap longBitmap;
    //图片保存的路径
    private static final String storePath = "/storage/emulated/0/eagle2fa";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_long_picture);
        super.onCreate(savedInstanceState);
        // ivQr is bound before initListAndView runs, because that method puts the stitched bitmap
        // on it.
        ivQr = findViewById(R.id.iv_qr);
        ivQr.setOnLongClickListener(onLongClickListener);
        initListAndView();
        findViewById(R.id.view_top_left).setOnClickListener(onClickListener);
        findViewById(R.id.tv_top_right).setOnClickListener(onClickListener);
    }

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()){
                case R.id.iv_qr:
                    if (longBitmap != null){
                        // Each long press inserts another copy of the image into the media store,
                        // then shares that entry's content URI. A failed insert gives no path, and
                        // nothing is shared.
                        String path = MediaStore.Images.Media.insertImage(getContentResolver(),
                                Utils.addLogPic(LongPictureActivity.this, longBitmap), null, null);
                        if (path != null) {
                            Uri uri = Uri.parse(path);
                            Intent share_intent = new Intent();
                            share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                            share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                            share_intent.setType("image/*");//设置分享内容的类型
                            share_intent = Intent.createChooser(share_intent, getResources().getString(R.string.share_to));
                            startActivity(share_intent);
                        }
                    }else {
                        Toast.makeText(LongPictureActivity.this, getResources().getString(R.string.no_qr), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
            }
            // Returning false reports the long press as not consumed.
            return false;
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.tv_top_right:
                    if (longBitmap != null){
                        if (Utils.saveImageToGallery(LongPictureActivity.this, Utils.addLogPic(LongPictureActivity.this, longBitmap))) {
                            // storePath is only appended to the toast text; the actual save
                            // location is decided by Utils.saveImageToGallery. Both save and share
                            // pass the image through Utils.addLogPic first, and no toast is shown
                            // when saving reports failure.
                            Toast.makeText(LongPictureActivity.this, getResources().getString(R.string.already_save) + storePath, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
            }
        }
    };

    private void initListAndView() {
        // list and selList are reused across calls and cleared before refilling, so they always
        // mirror the manager's current accounts and selection flags.
        if (list == null) {
            list = new ArrayList<>();
        }
        list.clear();
        List<AccountPassCode> accountList = getAccountPassCodeManager().getAccountList();
        list.addAll(accountList);
        if (selList == null){
            selList = new ArrayList<>();
        }
        selList.clear();
        //筛选出选中的item数据
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected()){
                selList.add(list.get(i));
            }
        }
        if (bitmapList == null) {
            bitmapList = new ArrayList<>();
        }
        List<String> qrStringList = Utils.spliceAccountString(selList);
        //拼接生成二维码，并得到长图
        if (qrStringList != null && qrStringList.size() > 0) {
            for (int i = 0; i < qrStringList.size(); i++) {
                // Each code is sized from the screen width minus 120 px, e.g. 960 on a 1080 px
                // wide screen, and drawn black on white. A null bitmap is skipped, so the long
                // image can hold fewer codes than there are strings.
                Bitmap srcBitmap = Qr.bitmap(qrStringList.get(i), getResources().getDisplayMetrics().widthPixels - 120,
                        Color.parseColor("#ff000000"), Color.parseColor("#ffffffff"));
                if (srcBitmap != null) {
                    bitmapList.add(srcBitmap);
                }
            }
            // selList goes to getLongBitmap along with the bitmaps. When every render failed,
            // longBitmap stays null: saving then does nothing and a long press shows the no_qr
            // toast.
            if (bitmapList.size() > 0){
                longBitmap = Utils.getLongBitmap(LongPictureActivity.this, bitmapList, selList);
                ivQr.setImageBitmap(longBitmap);
            }
        } else {
            // With no QR strings there is nothing to display, so the screen closes right after the
            // toast.
            Toast.makeText(LongPictureActivity.this, getResources().getString(R.string.failed_to_generate), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    //获取数据管理器
    private AccountPassCodeManager getAccountPassCodeManager() {
        if (manager == null) {
            manager = AccountPassCodeManager.getInstance();
        }
        return manager;
    }

    //退出界面，销毁Bitmap，释放内存
    @Override
    protected void onDestroy() {
        // Recycling frees the pixel memory, and nulling the field makes later checks treat the
        // image as absent.
        if (longBitmap != null && !longBitmap.isRecycled()) {
            longBitmap.recycle();
            longBitmap = null;
        }
        super.onDestroy();
    }
}
