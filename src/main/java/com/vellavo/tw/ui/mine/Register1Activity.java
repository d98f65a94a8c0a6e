/*
 * Collects a child's nickname, avatar, birthday and gender during registration, then uploads the
 * avatar and updates the kid record on the server. The activity hosts one fragment, passing its
 * intent extras to it as arguments, and absorbs the first three back presses. In the fragment, the
 * portrait flow runs from gallery or camera through the system crop screen; onActivityResult then
 * saves the result as a JPEG whose path goes into avatarfile. The birthday picker sets old and
 * set_Birthday. The next button checks all fields, uploads the avatar unless image_key already
 * holds a key, then calls updateKid, which saves the account and moves on to the next registration
 * screen.
 */
package com.vellavo.tw.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Config;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Kid;
import com.vellavo.tw.model.RegisterData;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.ActivityHelper;
import com.vellavo.tw.view.CircularImage;
import com.vellavo.tw.view.widget.CustomListAlertDialog;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import myutil.util.BkDateUtil;
import myutil.util.BkFileUtil;
import myutil.util.BkImageUtil;
import myutil.util.BkUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.FileUtil;
import renneren.com.o2o.util.ImageUtil;

public class Register1Activity extends ActivityBase {

    /**
     * Counts back presses already absorbed; it is never reset, so every press after the third
     * finishes the activity.
     */
    int times = 0;

    /**
     * The boolean travels as an intent extra and reaches the fragment as its arguments in
     * onCreate.
     */
    public static void show(Context context, boolean bSetpassword) {
        Intent intent = new Intent(context, Register1Activity.class);
        intent.putExtra("bSetpassword", bSetpassword);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // A fragment is built only on a first creation; when savedInstanceState is non-null, no
        // new fragment is added.
        if (savedInstanceState == null) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            fragment.setArguments(getIntent().getExtras());
            setSingleFragment(fragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses one to three only raise times from 0 to 3 and are consumed. The fourth
        // press sees times == 3 and finishes. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (times < 3) {
                times++;
                return true;
            } else {
                this.finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static class PlaceholderFragment extends FragmentBase {
        @ViewInject(click = "onNextClicked", id = R.id.button_next)
        Button button_next;
        @ViewInject(id = R.id.et_baby_name)
        EditText et_baby_name;
        @ViewInject(id = R.id.iv_nan_check)
        ImageView iv_nan_check;
        @ViewInject(id = R.id.iv_girl_check)
        ImageView iv_girl_check;
        @ViewInject(click = "onNanClicked", id = R.id.rl_nan)
        RelativeLayout rl_nan;
        @ViewInject(click = "onGrilClicked", id = R.id.rl_girl)
        RelativeLayout rl_girl;
        @ViewInject(click = "onCellBirthdayClicked", id = R.id.tv_reg_date)
        TextView tv_reg_date;
        @ViewInject(click = "onCellPortraitClicked", id = R.id.iv_head)
        CircularImage iv_head;
        /**
         * Becomes true only after a date not later than now is picked; submission is refused while
         * it is false.
         */
        boolean set_Birthday = false;
        TimePickerView tpv;
        @ViewInject(click = "onRightClicked", id = R.id.tv_jump)
        TextView tv_jump;
        @ViewInject(id = R.id.imageViewBg)
        ImageView imageViewBg;
        boolean flag = false;
        /**
         * Holds the server key of the uploaded avatar, so a retry after a failed updateKid skips
         * the upload. It is cleared whenever a new portrait is saved.
         */
        String image_key;
        /**
         * Birthday in epoch milliseconds; 0 until a date is picked or copied from the stored kid.
         */
        private long old = 0;

        // 照相机，选择图片
        private static final int REQ_CODE_FROM_GALLERY = 0;
        private static final int REQ_CODE_FROM_CAMERA = 1;
        private static final int REQ_CODE_FROM_ZOOM = 2;
        /**
         * The file name is shared by temp_pick_image_uri (built in init) and getTempFile, so both
         * point at the same camera output path.
         */
        String mAvatarImgName = "avatar_portfolio.jpg";
        String temp_pick_image_uri = null;
        private File imageFile;
        /**
         * Path of the saved avatar JPEG. It is set after a crop or a gallery bitmap, set back to
         * null if saving fails, and required before submitting.
         */
        private String avatarfile = null;

        @ViewInject(id = R.id.tip_tv)
        TextView tip_tv;
        @ViewInject(id = R.id.title_tv)
        TextView title_tv;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            rootView = inflater.inflate(R.layout.fragment_register1, container,
                    false);
            // Binds the annotated views and wires each click attribute to the method of that name;
            // it must run before init and setJump touch the views.
            FinalActivity.initInjectedView(this, rootView);
            init();
            // Puts an explicit click listener on tv_jump that calls onRightClicked, the same
            // method its injection names.
            setJump();
            return rootView;
        }

        private void setJump() {
            tv_jump.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightClicked(v);
                }
            });
        }

        private void init() {
            temp_pick_image_uri = Config.IMAGE_PATH + "/" + mAvatarImgName;
        }

        public void onRegisterClicked(View v) {
            todo();
        }

        /**
         * Gender is read from the selected state, not from the image, so both calls are needed.
         * Each handler selects one view and clears the other, which keeps the choice exclusive.
         */
        public void onGrilClicked(View v) {
            iv_girl_check.setImageResource(R.mipmap.xuanzhong);
            iv_nan_check.setImageResource(R.mipmap.xuanxiang);
            iv_nan_check.setSelected(false);
            iv_girl_check.setSelected(true);

        }

        public void onNanClicked(View v) {

            iv_girl_check.setImageResource(R.mipmap.xuanxiang);
            iv_nan_check.setImageResource(R.mipmap.xuanzhong);
            iv_nan_check.setSelected(true);
            iv_girl_check.setSelected(false);

        }

        public void onNextClicked(View v) {
            // Submits the form with the current account's uid and password.
            startUploadPortrait(account().uid, account().password);
        }

        /**
         * The name is read again from the text field, and the birthday from old; the gender comes
         * from the passed RegisterData. On success the returned kid is stored and the account
         * saved, then the next screen opens, an AccountSettingChangedEvent is posted and
         * ActivityHelper's finishActivity is called. On failure the error is shown and image_key
         * is kept for a retry.
         */
        private void updateKid(RegisterData other, String key) {
            showWaiting();
            MyProtocol.startUpdateKid(getActivity(), rpc, accountkidid(),
                    et_baby_name.getText().toString(), old,
                    other.gender, key, null,
                    new MyProtocol.RegisterUpdateKidRpcResultListener() {
                        @Override
                        public void onRpcResult(Rpc.RpcResult result, Kid kid) {
                            hideWaiting();
                            if (result.isSucceed()) {
                                accountuser().SetAnyKid(kid);
                                account().save(getActivity());
                                RegisterQuguoActivity.show(getActivity(), false);
                                EventBus.getDefault()
                                        .post(new Event.AccountSettingChangedEvent());
                                ActivityHelper.getActivityHelper()
                                        .finishActivity();
                            } else {
                                showError(result);
                            }
                        }
                    });
        }

        private void startUploadPortrait(String uid, final String password) {
            flag = false;
            final String babyname = et_baby_name.getText().toString();
            // Checks run in a fixed order and the first failure shows a toast and returns: empty
            // name or any space, more than 10 characters, no avatar file, no birthday, no gender.
            // For example, "小宝 " fails the first check because of its trailing space.
            if (babyname.isEmpty() || babyname.contains(" ")) {
                Toast.makeText(getActivity(), "宝宝小名不能为空且不能包含空格",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (babyname.length() > 10) {
                BkUtil.showToast(getActivity(),
                        "宝宝小名长度不能超过10个字符");
                return;
            }
            final String filename = avatarfile;
            if (TextUtils.isEmpty(filename)) {
                showToast("请您设置头像");
                return;
            }
            if (!set_Birthday) {
                showToast("请设置出生时间");
                return;
            }
            if (!iv_nan_check.isSelected() && !iv_girl_check.isSelected()) {
                Toast.makeText(getActivity(), "请选择宝宝的性别", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // Copies the checked values into the application's shared registration data before any
            // network call.
            final RegisterData other = app().GetRegisterData();
            other.name = babyname;
            other.gender = iv_nan_check.isSelected() ? "M" : "F";
            other.setAvatarfile(avatarfile);
            other.birthday = old;
            // Uploads only when no key is cached; a cached key goes straight to updateKid.
            if (TextUtils.isEmpty(image_key))
            {
                showWaiting();
                MyProtocol.startUploadImage(getActivity(), rpc, filename,
                        false, null,
                        new MyProtocol.UploadImageRpcResultListener() {
                            @Override
                            public void onRpcResult(Rpc.RpcResult result, String key,
                                                    HashMap<String, String> other) {
                                hideWaiting();
                                // The local avatar file is deleted whether or not the upload
                                // succeeded.
                                FileUtil.deleteFilename(filename);
                                if (result.isSucceed()) {
                                    image_key = key;
                                    // The update is started with the key returned by the upload,
                                    // and flag is set once it has been started.
                                    updateKid(app().GetRegisterData(), key);
                                    flag = true;
                                } else {
                                    // A failed upload stops the flow here; updateKid is not
                                    // called.
                                    BkUtil.showToast(getActivity(),
                                            "上传头像失败，您可以在设置中重新进行上传头像操作。");
                                }
                            }
                        });
            } else {
                updateKid(app().GetRegisterData(), image_key);
            }
        }

        public void onCellBirthdayClicked(View v) {

            // The picker is built once and reused; it spans years 2000 to the current year and
            // does not wrap around.
            if (tpv == null) {
                // 时间选择器
                tpv = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
                tpv.setTitle("选择出生年月");
                // 控制时间范围
                tpv.setCyclic(false);
                tpv.setRange(2000, (Calendar.getInstance())
                        .get(Calendar.YEAR));
            }

            // The picker starts from the date already picked, else from the stored kid's birthday.
            // If none is set (0 or less), it starts at 1 January 2000, because Calendar months are
            // 0-based.
            if (!set_Birthday) {
                old = accountuser().getAnyKid().birthday;
            }
            Calendar cal = Calendar.getInstance();
            if (old > 0) {
                cal.setTimeInMillis(old);
            } else {
                cal.set(2000, 0, 1);
            }
            tpv.setTime(cal.getTime());
            tpv.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

                @Override
                public void onTimeSelect(Date date) {

                    ((Register1Activity) getActivity())
                            .setSwipeBackEnable(true);
                    // The full picked timestamp is compared with now, so a date later than the
                    // current moment is rejected and neither old nor set_Birthday changes.
                    long time = System.currentTimeMillis();
                    long time_choose = date.getTime();
                    if (time_choose > time) {
                        Toast.makeText(getActivity(), "出生年月不能晚于当前时间",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The label shows the picked date as formatted by date2MonthString with
                        // the pattern "%d岁%d个月".
                        tv_reg_date
                                .setText(BkDateUtil.date2MonthString(time_choose,
                                        "%d岁%d个月"));
                        old = time_choose;
                        set_Birthday = true;
                    }
                }
            });
            ((Register1Activity) getActivity()).setSwipeBackEnable(false);
            // Swipe-back is turned off just before the picker is shown and turned on again when a
            // date is selected.
            tpv.show();
        }

        public void onCellPortraitClicked(View v) {
            try {
                CustomListAlertDialog.Builder builder = new CustomListAlertDialog.Builder(
                        getActivity());
                // Item 0 opens the gallery and item 1 the camera. Any exception while building or
                // showing the dialog is caught and ignored, so nothing appears.
                builder.setItems(new String[]{
                                getActivity().getString(R.string.user_info_from_gallery),
                                getActivity().getString(R.string.user_info_from_camera)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {// 从本地相册选取本产品用户头像
                                    selectPhotoFromGallery();
                                } else if (which == 1) {
                                    takingPicture();
                                } else if (which == 2) {
                                    dialog.dismiss();
                                }
                            }
                        });
                builder.setTitle("操作");
                builder.create().show();
            } catch (Exception e) {
            }

        }

        private void selectPhotoFromGallery() {
            // Removes an older capture at the temp path before a new pick starts.
            FileUtil.deleteFilename(temp_pick_image_uri);
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent, REQ_CODE_FROM_GALLERY);
        }

        /**
         * The camera writes its full-size photo to the file from getTempFile through EXTRA_OUTPUT.
         * This needs mounted external storage; without it only a toast is shown.
         */
        private void takingPicture() {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(getTempFile()));
                startActivityForResult(intent, REQ_CODE_FROM_CAMERA);
            } else {
                Toast.makeText(getActivity(), getString(R.string.SDCard_not_exist),
                        Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Falls back to the temp capture path when the result intent carries no URI.
         */
        public Uri getBestUrl(Intent data) {
            if (data == null || data.getData() == null) {
                return Uri.parse(temp_pick_image_uri);
            } else {
                return data.getData();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The crop screen returns the bitmap in the "data" extra because startPhotoZoom asks
            // for return-data. It is saved as a JPEG at the temp path with the portrait quality,
            // and image_key is cleared so the next submit uploads it. The stream is never written
            // to; it is only closed in finally.
            if (requestCode == REQ_CODE_FROM_ZOOM) {
                if (data == null) {
                    // An early return here, or at the gallery branch below, also skips the
                    // super.onActivityResult call at the end.
                    return;
                }
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = null;
                    ByteArrayOutputStream stream = null;
                    try {
                        stream = new ByteArrayOutputStream();
                        photo = extras.getParcelable("data");
                        avatarfile = getTempImageFile();
                        BkFileUtil.deleteFilename(avatarfile);
                        ImageUtil.saveJpeg(photo, avatarfile,
                                Config.IMAGE_COMPRESS_PORTRAIT);
                        image_key = null; // 重置key
                        iv_head.setImageBitmap(photo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        avatarfile = null;
                    } finally {
                        try {
                            if (stream != null) {
                                stream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Only the camera branch checks resultCode. imageFile is set by getTempFile in
            // takingPicture; if the field is null, it is rebuilt from the same path before
            // cropping.
            if (requestCode == REQ_CODE_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
                if (imageFile == null) {
                    imageFile = getTempFile();
                }
                startPhotoZoom(Uri.fromFile(imageFile));
            }
            // A gallery URI goes on to the crop screen. A result carrying only a bitmap is shown,
            // resized with a limit of 256, and saved straight to the avatar path without cropping.
            if (requestCode == REQ_CODE_FROM_GALLERY) {
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                if (uri != null) {
                    startPhotoZoom(uri);
                } else {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = (Bitmap) extras.get("data");
                        if (photo != null) {
                            image_key = null; // 重置key

                            iv_head.setImageBitmap(photo);
                            avatarfile = getTempImageFile();
                            BkFileUtil.deleteFilename(avatarfile);
                            photo = BkImageUtil.ResizeBitmap(photo, 256);
                            ImageUtil.saveJpeg(photo, avatarfile,
                                    Config.IMAGE_COMPRESS_PORTRAIT);
                        }
                    } else {
                        Toast.makeText(getActivity(),
                                getString(R.string.user_info_get_local_pic_error),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Requests a square crop of 256 by 256 pixels returned as a bitmap extra, which the crop
         * branch of onActivityResult reads.
         */
        public void startPhotoZoom(Uri uri) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // crop为true是设置在开启的intent中设置显示的view可以剪裁
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX,outputY 是剪裁图片的宽高
            intent.putExtra("outputX", 256);
            intent.putExtra("outputY", 256);
            intent.putExtra("return-data", true);
            super.startActivityForResult(intent, REQ_CODE_FROM_ZOOM);
        }

        /**
         * Always returns the same file in the app's private files directory, creating its tmp
         * folder first, so each new avatar overwrites the previous one.
         */
        public String getTempImageFile() {
            String modulePath = getActivity().getFilesDir().getAbsolutePath();
            FileUtil.makeDir(modulePath + "/tmp/");
            return modulePath + "/tmp/temp.jpg";
        }

        /**
         * Creates the image folder if needed and, as a side effect, stores the resulting file in
         * imageFile, which the camera branch of onActivityResult reads.
         */
        private File getTempFile() {
            String filename = this.mAvatarImgName;
            String imageRoot = Config.IMAGE_PATH;
            File file = new File(imageRoot);
            if (!file.exists()) {
                file.mkdir();
            }
            imageFile = new File(file, filename);
            if (!imageFile.getParentFile().exists()) {
                imageFile.getParentFile().mkdirs();
            }
            return imageFile;
        }

        /**
         * A null URI falls back to the temp capture path. The image is decoded, resized with size
         * as its limit and saved to the shared temp JPEG, whose path is returned.
         */
        public String saveTempUriToTempImageFile(Uri uri, int size) {
            if (uri == null) {
                uri = Uri.parse(temp_pick_image_uri);
            }
            String tmpname = getTempImageFile();
            BkFileUtil.deleteFilename(tmpname);
            Bitmap bitmapFile = BkImageUtil.bitmapFromUri(getActivity(), uri);
            bitmapFile = BkImageUtil.ResizeBitmap(bitmapFile, size);
            ImageUtil.saveJpeg(bitmapFile, tmpname,
                    Config.IMAGE_COMPRESS_PORTRAIT);
            return tmpname;
        }

        /**
         * Finishes the host activity without saving anything entered on this screen.
         */
        public void onRightClicked(View v) {
            getActivity().finish();
        }



    }

}
