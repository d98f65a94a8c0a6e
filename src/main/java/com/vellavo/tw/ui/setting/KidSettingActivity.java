/*
 * Lets the user edit one child's profile (portrait, nickname, gender and birthday) inside a host
 * activity that holds a single fragment. Each cell opens a dialog or picker. The chosen value is
 * shown at once and sent to the server through MyProtocol; on success the kid cached in the
 * logged-in account is changed and the account is saved locally. The portrait takes the longest
 * path: gallery or camera, then the system crop to a 256×256 square, a JPEG in a private tmp file,
 * an upload, and finally a call that binds the uploaded image to the kid. Request codes link each
 * startActivityForResult call to its branch in onActivityResult.
 */
package com.vellavo.tw.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Config;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Kid;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.view.widget.CustomListAlertDialog;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import myutil.com.makeramen.roundedimageview.RoundedImageView;
import myutil.util.BkDateUtil;
import myutil.util.BkFileUtil;
import myutil.util.BkImageUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.baidu.BaiduLbsRpc;
import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.FileUtil;
import renneren.com.o2o.util.ImageUtil;
import renneren.com.o2o.util.StringUtil;

public class KidSettingActivity extends ActivityBase {
    /**
     * Starts this screen with an explicit intent built from whatever context the caller passes.
     */
    public static void show(Context context) {
        context.startActivity(new Intent(context, KidSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        // On recreation the framework restores the existing fragment, so a new one is added only
        // on first creation; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            setSingleFragment(new PlaceholderFragment());
        }
    }


    /**
     * Holds all of the editing UI and logic; it reaches the account and the shared rpc through
     * FragmentBase helpers such as accountuser(), account() and rpc.
     */
    public static class PlaceholderFragment extends FragmentBase {

        /**
         * The three request codes must differ because onActivityResult picks its branch by them
         * alone.
         */
        private static final int REQ_CODE_FROM_GALLERY = 0; //从相册获取
        private static final int REQ_CODE_FROM_CAMERA = 1;  //从照相机获取
        private static final int REQ_CODE_FROM_ZOOM = 2;    //来自图片剪切的返回

        /**
         * Fixed fallback image location: getBestUrl and saveTempUriToTempImageFile use it when no
         * Uri is given, and selectPhotoFromGallery deletes it before each pick.
         */
        public static final String temp_pick_image_uri = "file:///sdcard/temp35614.jpg";

        /**
         * Cached copy of the account's kid, re-read in onCreateView and updateUI; startSetPortrait
         * uses its id.
         */
        Kid kid;
        /**
         * Camera output file, set as a side effect of getTempFile; it can be null after the
         * fragment is recreated, which onActivityResult handles.
         */
        private File imageFile;//拍照保存路径
        /**
         * Path of the last JPEG saved for upload, always the single file returned by
         * getTempImageFile.
         */
        private String avatarfile;
        @ViewInject(id = R.id.portraitView) RoundedImageView portraitView;
        @ViewInject(click="onCellPortraitClicked", id = R.id.cellPortrait) View cellPortrait;//头像从本地获取
        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView) ImageView navbarLeftImageView;
        @ViewInject(click = "onCellNickNameClicked", id = R.id.cellNickName) View cellNickName;

        @ViewInject(id = R.id.textViewNickName) TextView textViewNickName;
        @ViewInject(click = "onCellGenderClicked", id = R.id.cellGender) View cellGender;
        @ViewInject(id = R.id.textViewGender) TextView textViewGender;
        @ViewInject(click = "onCellBirthdayClicked", id = R.id.cellBirthday) View cellBirthday;
        @ViewInject(id = R.id.textViewBirthday) TextView textViewBirthday;

        /**
         * Created lazily on the first birthday click and reused afterwards, so its range and
         * dismiss listener are set only once.
         */
        TimePickerView tpv;

        // 百度定位使用的Loc和Rpc
        BaiduLoc loc = new BaiduLoc();
        BaiduLbsRpc lbsrpc = new BaiduLbsRpc();


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The root view must be set before injection, because initInjectedView looks up the
            // annotated ids inside rootView and wires the click attributes to the handler methods
            // by name.
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_kidsetting);
            FinalActivity.initInjectedView(this, rootView);

            // Loaded before updateUI, which reads the kid's fields to fill in the texts.
            kid = accountuser().getAnyKid();

            updateUI();
            return rootView;
        }

        String mAvatarImgName = "avatar_portfolio.jpg";

        /**
         * Fills the portrait, nickname, gender and birthday cells from the account's current kid
         * and refreshes the cached kid field along the way.
         */
        void updateUI() {
            // 头像区域
            portraitView.setUrl(accountuser().getAnyPortraitImgS());
            // Half the width gives a circle; the width comes from the layout, as the view is not
            // measured yet.
            portraitView.setCornerRadius(portraitView.getLayoutParams().width/2);

            kid = accountuser().getAnyKid();

            textViewNickName.setText(kid.nick_name);  //昵称

            // Gender matching ignores case, so "M" and "m" both show the boy label; any other
            // value leaves the text as it is.
            if(!StringUtil.isEmpty(kid.gender)) {
                if (kid.gender.equalsIgnoreCase("m")) {
                    textViewGender.setText("男孩");
                }
                if (kid.gender.equalsIgnoreCase("f")) {
                    textViewGender.setText("女孩");
                }
            }

            // The birthday is stored as epoch milliseconds and shown as year, month and day in the
            // default time zone; a value of 0 displays the epoch date.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(kid.birthday);
            Date date = new Date(kid.birthday);
            BkDateUtil.date2String(date, "yyyy-MM");
            String dateTemp = BkDateUtil.date2String(date, "yyyy年M月d日");
            textViewBirthday.setText(dateTemp);
        }

        /**************返回触发案件************************/
        @Override
        public void onBackClicked(View view) {
            super.onBackClicked(view);
        }


        /**************头像区域********************************/

        /*
          头像获取，可以选择两种方式，从文件，从照相机
         */
        public void onCellPortraitClicked(View view) {
            try {
                CustomListAlertDialog.Builder builder = new CustomListAlertDialog.Builder(getActivity());
                builder.setItems(new String[]{getActivity().getString(R.string.user_info_from_gallery), getActivity().getString(R.string.user_info_from_camera)},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // from gallery
                                if (which == 0) {
                                    selectPhotoFromGallery();
                                }
                                // take picture
                                else if (which == 1) {
                                    takingPicture();
                                }
                                // cancel
                                else if (which == 2) {
                                    dialog.dismiss();
                                }
                            }
                        });
                builder.setTitle("操作");
                builder.create().show();
            } catch (Exception ex) {
            }
        }

        //本地文件选择
        private void selectPhotoFromGallery() {
            // Deleting the temp image first means a later fallback to this path cannot read an
            // image left from an earlier pick.
            FileUtil.deleteFilename(temp_pick_image_uri);
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
            photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(photoPickerIntent, REQ_CODE_FROM_GALLERY);
        }

        /**
         * This method is used when we are trying to take pic from media device
         */
        private void takingPicture() {
            // The camera is launched only while external storage is mounted; otherwise a toast is
            // shown and nothing starts.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Intent cameraIntent = new Intent();
                cameraIntent.setAction("android.media.action.IMAGE_CAPTURE");
                // The camera writes its full-size photo to this file rather than returning it, and
                // the camera branch of onActivityResult later crops the same file.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(getTempFile()));
                startActivityForResult(cameraIntent, REQ_CODE_FROM_CAMERA);
            } else {
                Toast.makeText(getActivity(), getString(R.string.SDCard_not_exist), Toast.LENGTH_SHORT)
                        .show();
            }
        }

        /**
         * Prefers the Uri returned in the result intent and falls back to the fixed temp image
         * when the intent or its data is null.
         */
        public Uri getBestUrl(Intent data) {
            return data != null && data.getData() != null ? data.getData() : Uri.parse(temp_pick_image_uri);
        }


        /**
         * Three branches run in turn for crop, camera and gallery results; the crop and gallery
         * branches return early on a null intent, which skips the super call at the end.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The crop result is accepted whatever its result code; a cancelled crop normally
            // arrives with null data and stops here.
            if (requestCode == REQ_CODE_FROM_ZOOM) {
                if (data == null) {
                    return;
                }
                Bundle extras = data.getExtras();
                if (extras != null) {
                    ByteArrayOutputStream photoBAOS = null;
                    Bitmap photo = null;
                    try {
                        photoBAOS = new ByteArrayOutputStream();
                        // The cropped bitmap comes back in the "data" extra because startPhotoZoom
                        // asks for return-data.
                        photo = extras.getParcelable("data");
                        avatarfile = getTempImageFile();
                        BkFileUtil.deleteFilename(avatarfile);
                        ImageUtil.saveJpeg(photo, avatarfile, Config.IMAGE_COMPRESS_PORTRAIT);
                        // The JPEG is written before the upload starts, since the upload reads the
                        // file from disk by its path.
                        startUploadPortrait(avatarfile);
                        portraitView.setImageBitmap(photo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            photoBAOS.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            //使用相机拍照
            if (requestCode == REQ_CODE_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
                // If the fragment was recreated while the camera was open, imageFile is null, so
                // it is rebuilt; getTempFile gives the same fixed path the camera wrote to.
                if(imageFile==null){imageFile=getTempFile();}
                startPhotoZoom(Uri.fromFile(imageFile));
            }
            //本地文件读取
            if (requestCode == REQ_CODE_FROM_GALLERY) {
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                // A gallery pick with a Uri goes through the crop first, and its result comes back
                // later under REQ_CODE_FROM_ZOOM.
                if (uri != null) {
                    //非拍照后的裁剪
                    startPhotoZoom(uri);
                }
                else {
                    // Some pickers return a bitmap instead of a Uri; that bitmap is shown and
                    // uploaded directly without cropping.
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Bitmap bitmap = (Bitmap) bundle.get("data");
                        if (bitmap != null) {
                            portraitView.setImageBitmap(bitmap);
                            avatarfile = getTempImageFile();
                            BkFileUtil.deleteFilename(avatarfile);
                            ImageUtil.saveJpeg(bitmap, avatarfile, Config.IMAGE_COMPRESS_PORTRAIT);
                            startUploadPortrait(avatarfile);
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), getString(R.string.user_info_get_local_pic_error), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        // 启动系统裁剪，裁剪成正方形并返回数据
        public void startPhotoZoom(Uri uri) {
            // Uses the system crop action with a 1:1 aspect ratio and a 256×256 output, so the
            // portrait is always square.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // crop为true是设置在开启的intent中设置显示的view可以剪裁
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 256);
            intent.putExtra("outputY", 256);
            // With return-data the cropped bitmap travels inside the result intent and no output
            // file is needed.
            intent.putExtra("return-data", true);
            // Calling the fragment's own startActivityForResult sends the result back to this
            // fragment's onActivityResult.
            super.startActivityForResult(intent, REQ_CODE_FROM_ZOOM);
        }

        /*******************************处理开始***************************************/

        public String getTempImageFile()
        {
            // Always returns the same path, a temp.jpg inside a tmp folder in the app's private
            // files directory; callers delete it before writing, so only one pending image exists
            // at a time.
            String path = getActivity().getFilesDir().getAbsolutePath();
            String tmpPath = path + "/tmp/";
            FileUtil.makeDir(tmpPath);
            return tmpPath+"temp.jpg";
        }

        /**
         * 创建头像拍照存放路径
         */
        private File getTempFile() {
            // Builds the camera file as avatar_portfolio.jpg under Config.IMAGE_PATH and creates
            // the folders when they are missing.
            String absolutepath = mAvatarImgName;
            String rootFilePath = Config.IMAGE_PATH;

            File parent = new File(rootFilePath);
            if (!parent.exists()) {
                parent.mkdir();
            }

            // Assigning the field here, not only returning the file, lets onActivityResult find
            // the same file after the camera returns.
            imageFile = new File(parent, absolutepath);
            if (!imageFile.getParentFile().exists()) {
                imageFile.getParentFile().mkdirs();
            }
            return imageFile;
        }

        /**
         * Decodes the image at the Uri (or the fixed temp image when the Uri is null), scales it
         * by sizeLimit and saves it as a JPEG at the shared temp path, returning that path.
         */
        public String saveTempUriToTempImageFile(Uri uri, int sizeLimit) {
            if(uri == null) {uri = Uri.parse(temp_pick_image_uri); }
            String filename = getTempImageFile();
            BkFileUtil.deleteFilename(filename);
            Bitmap bitmap = BkImageUtil.bitmapFromUri(getActivity(), uri);
            bitmap = BkImageUtil.ResizeBitmap(bitmap, sizeLimit);
            ImageUtil.saveJpeg(bitmap, filename, Config.IMAGE_COMPRESS_PORTRAIT);
            return filename;
        }

        //头像上传
        void startUploadPortrait(final String filename) {
            // The waiting indicator stays up through both calls; it is hidden here on upload
            // failure, or by startSetPortrait once the second call finishes.
            showWaiting();

            MyProtocol.startUploadImage(getActivity(), rpc, filename, false, null,
                new MyProtocol.UploadImageRpcResultListener() {
                    @Override
                    public void onRpcResult(Rpc.RpcResult result, String portrait, HashMap<String, String> urls) {
                        // The image size is read before the file is deleted on the next line;
                        // swapping the two would read a file that no longer exists.
                        Point point = ImageUtil.getImageSize(filename);
                        FileUtil.deleteFilename(filename);  //上传图片需要删除文件

                        // A successful upload returns a portrait identifier that the second call
                        // binds to the kid; the image is not attached to the kid until that call
                        // succeeds.
                        if (result.isSucceed()) {
                            startSetPortrait(portrait, point, filename);
                        } else {
                            hideWaiting();
                            showError(result);
                        }
                    }
                });
        }

        void startSetPortrait(String portrait, Point point, final String filename) {
            // Binds the uploaded portrait to the cached kid's id and, on success, copies the
            // returned portrait into both the fragment's kid and the account's kid before saving.
            MyProtocol.startSetKidPortrait(getActivity(), rpc, kid.id, portrait, null,
                new MyProtocol.SetKidPortraitRpcResultListener() {
                    @Override
                    public void onRpcResult(Rpc.RpcResult result, Kid kid) {
                        hideWaiting();

                        if (result.isSucceed()) {
                            FileUtil.deleteFilename(filename);
                            // The lambda parameter kid shadows the field, so the qualified this is
                            // needed to reach the fragment's own kid.
                            PlaceholderFragment.this.kid.portrait = kid.portrait;
                            PlaceholderFragment.this.accountuser().getAnyKid().portrait = kid.portrait;
                            PlaceholderFragment.this.account().save(getActivity());               //* 数据本地化
                            // Posting the event lets other screens listening on EventBus refresh
                            // their account display.
                            EventBus.getDefault().post(new Event.AccountSettingChangedEvent());
                        } else {
                            showError(result);
                        }
                    }
                });
        }



        /*******************************处理结束***************************************/

        /**************昵称区域********************************/
        public void onCellNickNameClicked(View view){
            // The edit field starts with the current nickname, and the dialog cannot be closed by
            // touching outside it.
            View textEntryView = View.inflate(getActivity(), R.layout.edit_dialog, null);
            ((EditText) textEntryView.findViewById(R.id.nickname_ev)).setText(kid.nick_name);
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).
                setTitle("修改昵称")
                .setView(textEntryView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText text = (EditText) textEntryView.findViewById(R.id.nickname_ev);
                        String nickName = text.getText().toString().trim();
                        // After trimming, the name is rejected if it is empty, longer than 10
                        // characters or contains a space; for example "ab cd" fails because of its
                        // inner space, and an 11-character name fails on length.
                        if (nickName.isEmpty() || nickName.trim().equals("") || nickName.trim().length() > 10 || nickName.trim().contains(" ")) {
                            Toast.makeText(getActivity(), "宝宝名字为必填项，长度不超过10个字符，不可有空格。", Toast.LENGTH_SHORT).show();
                            // 输入不合法时保持对话框不关闭
                            try {
                                // AlertDialog closes itself after a button click; setting Dialog's
                                // private mShowing to false makes that automatic dismiss do
                                // nothing, so the dialog stays open for another try.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            textViewNickName.setText(nickName);
                            setNickname(nickName);
                            try {
                                // Setting mShowing back to true lets the automatic dismiss close
                                // the dialog; this is required after a rejected attempt, or the
                                // dialog could never close.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel also restores mShowing, since an earlier invalid attempt may have
                        // left it false, which would block closing.
                        try {
                            Field field = dialog.getClass().getSuperclass()
                                    .getDeclaredField("mShowing" );
                            field.setAccessible( true );
                            field.set(dialog, true);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        /*
        修改昵称向服务器提交编辑的内容
         */
        private void setNickname(final String fieldvalue){

            // Sends the nickname field for the account's kid; the label was already updated, and
            // only a successful reply changes the cached kid and saves the account.
            String fieldName = "nick_name";
            long kidid = accountuser().getAnyKidId();

            MyProtocol.startSetKidField(getActivity(), rpc, kidid, fieldName, fieldvalue, null,
                new MyProtocol.DefaultResultListener() {
                    @Override
                    public void onRpcResult(Rpc.RpcResult result) {
                        if (result.isSucceed()) {
                            accountuser().getAnyKid().nick_name = fieldvalue;
                            account().save(getActivity());
                            Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                        } else {
                            showError(result);
                        }
                    }
                });
        }

        /**************性别区域********************************/
        public void onCellGenderClicked(View view) {
            // Index 0 shows the boy label and sends "M", and index 1 shows the girl label and
            // sends "F"; the label changes before the server replies.
            CustomListAlertDialog.Builder builder = new CustomListAlertDialog.Builder(getActivity());
            builder.setItems(new String[]{getActivity().getString(R.string.gender_male), getActivity().getString(R.string.gender_female)},
               new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // male
                        if (which == 0) {
                            textViewGender.setText("男孩");
                            setGender("M");
                        }
                        // female
                        else if (which == 1) {
                            textViewGender.setText("女孩");
                            setGender("F");
                        }
                        // cancel
                        else if (which == 2) {
                            dialog.dismiss();
                        }
                    }
                });
            builder.setTitle("选择性别");
            builder.create().show();
        }

        private void setGender(final String fieldvalue){

            // The account copy of gender changes only on success; on failure the label keeps the
            // new choice while the stored value keeps the old one.
            String fieldName = "gender";
            long kidid = accountuser().getAnyKidId();

            MyProtocol.startSetKidField(getActivity(), rpc, kidid, fieldName, fieldvalue, null,
               new MyProtocol.DefaultResultListener() {
                    @Override
                    public void onRpcResult(Rpc.RpcResult result) {
                        if (result.isSucceed()) {

                            accountuser().getAnyKid().gender = fieldvalue;
                            account().save(getActivity());
                            Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                        } else {
                            showError(result);
                        }
                    }
                });
        }

        /**************出生年月区域********************************/
        public void onCellBirthdayClicked(View view) {
            // The picker is configured only once; later clicks reuse it and only reset its start
            // time and its select listener.
            if(tpv==null) {
                tpv = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
                tpv.setTitle("选择出生年月");
                tpv.setCyclic(false);
                // Years are limited to 2000 through the current year, and a future day within this
                // year is rejected later in onTimeSelect.
                tpv.setRange(2000, Calendar.getInstance().get(Calendar.YEAR));
                tpv.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(Object o) {
                        // Swipe-back is turned off while the picker is open and turned on again
                        // here, guarded because the fragment may already be detached when the
                        // dismiss arrives.
                        if (getActivity() != null) {
                            ((KidSettingActivity)getActivity()).setSwipeBackEnable(true);
                        }
                    }
                });
            }

            // The picker opens on the saved birthday, or on 1 January 2000 when none is stored
            // (the value is 0 or below).
            oldLong=accountuser().getAnyKid().birthday;
            Calendar calendar = Calendar.getInstance();
            if(oldLong>0) {
                calendar.setTimeInMillis(oldLong);
            }else {
                calendar.set(2000, 0, 1);
            }
            tpv.setTime(calendar.getTime());
            tpv.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date){

                    ((KidSettingActivity)getActivity()).setSwipeBackEnable(true);

                    // Both dates are built from year, month and day alone and compared as
                    // integers, which puts dates in order when both use the yyyyMMdd form noted on
                    // setBirthday.
                    int currentDate =BkDateUtil.generateDateDayMillisecond(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DATE));
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    int setDate = BkDateUtil.generateDateDayMillisecond(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
                    // A date after today is refused with a toast and nothing is sent; today itself
                    // is accepted because the check uses a strict greater-than.
                    if (setDate > currentDate) {
                        Toast.makeText(getActivity(), "出生年月不能晚于当前时间", Toast.LENGTH_SHORT).show();
                    } else {
                        textViewBirthday.setText(BkDateUtil.date2String(date, "yyyy年M月d日"));
                        setBirthday(rpc,setDate);
                    }
                }
            });

            ((KidSettingActivity)getActivity()).setSwipeBackEnable(false);
            // Swipe-back is disabled just before showing, so a swipe gesture cannot close the
            // activity while the picker is open.
            tpv.show();
        }

        /**
         * The birthday the picker last opened on, also updated after a successful save.
         */
        long oldLong;
        // setDate 格式为 yyyyMMdd
        private void setBirthday(Rpc rpc, int setDate){

            final String fieldName = "birthday";
            final long kidid = accountuser().getAnyKidId();
            Calendar cal = Calendar.getInstance();
            // Splits the yyyyMMdd integer into parts; for example 20150307 gives year 2015,
            // zero-based month 2 (March) and day 7. Hour, minute and second keep the current time
            // of day from getInstance.
            cal.set(setDate/10000, setDate/100%100-1, setDate%100);
            final long value=cal.getTimeInMillis();
            // The birthday is sent as epoch milliseconds in string form, the same unit updateUI
            // reads back from the kid.
            MyProtocol.startSetKidField(getActivity(), rpc, kidid, fieldName, String.valueOf(value), null,
                new MyProtocol.DefaultResultListener() {
                    @Override
                    public void onRpcResult(Rpc.RpcResult result) {
                        if (result.isSucceed()) {

                            accountuser().getAnyKid().birthday = value;
                            account().save(getActivity());
                            // oldLong is changed only after the server accepts the date, so a
                            // failed save leaves the picker opening on the previous birthday.
                            oldLong = value;
                            Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                        } else {
                            showError(result);
                        }
                    }
                });
        }
    }

}
