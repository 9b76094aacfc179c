/*
 * Shows a screen with four buttons and, on each click, fills a fresh key-value map describing a
 * link, a photo, a video or an in-game invite for sharing. The activity registers itself as the
 * click listener for all four buttons in onCreate. onClick picks the map contents by the clicked
 * view's id, and media files are looked up under a DH folder on external storage.
 */
package com.renberex.demo.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.renberex.demo.BaseActivity;
import com.renberex.test.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShareActivity extends BaseActivity implements android.view.View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null and
        // setOnClickListener throws.
        setContentView(R.layout.activity_share);

        findViewById(R.id.link_btn).setOnClickListener(this);
        findViewById(R.id.photo_btn).setOnClickListener(this);
        findViewById(R.id.video_btn).setOnClickListener(this);
        findViewById(R.id.gameInvite_btn).setOnClickListener(this);
    }

    /**
     * Read once when the class loads; for example a storage root of /storage/emulated/0 gives
     * /storage/emulated/0/DH/icon.jpg in the photo case.
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath();

    @Override
    public void onClick(View v) {
        // Stays null for any id other than the four buttons, since the default branch adds
        // nothing.
        Map map = null;
        switch (v.getId()) {
            case R.id.link_btn:
                ////分享链接
                map = new HashMap();
                map.put("contentURL", "http://www.company.example");
                map.put("contentTitle", "Sample Studio");
                map.put("imageURL", "http://www.company.example/static/images/logo.jpg");
                map.put("contentDescription", "Sample Studio Official Website");
                break;
            case R.id.photo_btn:
                ////分享图片
                map = new HashMap();
                String filePath = ROOT_PATH + "/DH/icon.jpg";
                File file = new File(filePath);
                Uri imageUri = Uri.fromFile(file);
                // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                // decoded, so the bitmap entry may hold null.
                Bitmap photo = BitmapFactory.decodeFile(filePath);
                map.put("bitmap", photo);
                map.put("text", "实例分享文本");
                // 需要分享的平台类型
                map.put("platform", "wechat");
                break;
            case R.id.video_btn:
                ////分享视频
                map = new HashMap();
                String videoPath = ROOT_PATH + "/DH/test.mp4";
                Uri uri = Uri.fromFile(new File(videoPath));
                map.put("videoURI", uri.toString());
                break;
            case R.id.gameInvite_btn:
                ////游戏内邀请分享
                map = new HashMap();
                map.put("title", "Come to play the game");  // 邀请
                map.put("msg", "The game is awesome, fight with me...");
                map.put("memo", "Summoners Puzzles");
                map.put("areaId", "21");
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
