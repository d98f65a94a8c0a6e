/*
 * Third registration step: the user sets an avatar, taken from the gallery or the camera, cropped
 * to a 256 by 256 square by the system crop activity, saved as a JPEG and shown in the round image
 * view. The dialog from onCellPortraitClicked starts the gallery or camera request, and
 * onActivityResult chains camera results and gallery URIs into startPhotoZoom, whose result is
 * saved to the fixed tmp/temp.jpg under the app's files directory. avatarfile holds that saved
 * path and gates the next button, which hands the path to Register4Activity, while the right-hand
 * navbar view opens the next step without an avatar. The camera capture and the gallery cleanup
 * share one path built from Config.IMAGE_PATH and mAvatarImgName.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Config;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.view.CircularImage;
import com.vellavo.tw.view.widget.CustomListAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import myutil.util.BkFileUtil;
import myutil.util.BkImageUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.util.FileUtil;
import renneren.com.o2o.util.ImageUtil;

public class Register3Activity extends ActivityBase {

    public static void show(Context context) {

        Intent itt = new Intent(context, Register3Activity.class);
        context.startActivity(itt);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        if (savedInstanceState == null) {
            setSingleFragment(new PlaceholderFragment());
        }
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends FragmentBase {


        @ViewInject(id = R.id.tvNameInSetHeadPic)        TextView tvName;
        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)        ImageView navbarLeftImageView;
        @ViewInject(click = "onRightClicked", id = R.id.tv_right)        TextView tv_right;

        @ViewInject(click = "onNextClicked", id = R.id.button_next)        Button button_next;
        @ViewInject(click = "onCellPortraitClicked", id = R.id.iv_head)        CircularImage iv_head;


        /**
         * Request codes tell onActivityResult which of the three started activities is answering.
         */
        private static final int REQ_CODE_FROM_GALLERY = 0;

        private static final int REQ_CODE_FROM_CAMERA = 1;
        private static final int REQ_CODE_FROM_ZOOM = 2;
        /**
         * The same file name is used for the camera output file and for temp_pick_image_uri, so
         * both refer to one file.
         */
        String mAvatarImgName = "avatar_portfolio.jpg";
        private String avatarfile;
        private String oldAvatarFile;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            rootView = inflater.inflate(R.layout.fragment_register3, container, false);
            initDefaultNavbar();
            FinalActivity.initInjectedView(this, rootView);
            setName();

            // A plain path with no scheme, so Uri.parse on it in getBestUrl and
            // saveTempUriToTempImageFile yields a URI without a scheme.
            temp_pick_image_uri = Config.IMAGE_PATH+"/"+mAvatarImgName;
            return rootView;
        }

        private void setName() {
            String name = MyApplication.context().GetRegisterData().name;
            // The greeting falls back to a generic word for baby when step one left the name
            // unset.
            tvName.setText("给我的 " + (name == null ? "宝宝" : name) + " 添加一个头像");
        }

        public void onRegisterClicked(View sneder) {
            todo();
        }

        @Override
        public void onBackClicked(View sneder) {
            super.onBackClicked(sneder);
        }

        public void onRightClicked(View sender) {
            Register4Activity.show(getActivity());
        }

        public void onNextClicked(View sender) {
            // avatarfile is set only in onActivityResult, once a picked or cropped bitmap is being
            // saved.
            if(avatarfile==null||avatarfile.isEmpty()){
                Toast.makeText(getActivity(), "请您设置头像", Toast.LENGTH_SHORT).show();
                return;
            }
            oldAvatarFile = avatarfile;
            Register4Activity.show(getActivity(), false, oldAvatarFile);
        }


        public void onCellPortraitClicked(View v) {
            try {
                CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(getActivity());
                String[] items = {getActivity().getString(R.string.user_info_from_gallery),
                        getActivity().getString(R.string.user_info_from_camera)};
                dialog.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The index follows the order of items: 0 is gallery, 1 is camera.
                        if (i == 0) {
                            selectPhotoFromGallery();
                        } else if (i == 1) {
                            takingPicture();
                        } else if (i == 2) {
                            dialogInterface.dismiss();
                        }
                    }
                });
                dialog.setTitle("操作");
                dialog.create().show();
            } catch (Exception e) {
            }
        }


        /**
         * 从图库选择图片
         */
        final void selectPhotoFromGallery() {
            // Removes any earlier capture at the shared path before a new pick.
            FileUtil.deleteFilename(temp_pick_image_uri);

            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");// 这是调用图库的命令
            startActivityForResult(intent, REQ_CODE_FROM_GALLERY);
        }

        /**
         * 调用相机拍照
         */
        final void takingPicture() {
            String storageState = Environment.getExternalStorageState();
            //如果SD卡能用
            if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
                startActivityForResult(intent, REQ_CODE_FROM_CAMERA);
            } else {
                Toast.makeText(getActivity(), getString(R.string.SDCard_not_exist), Toast.LENGTH_SHORT).show();
            }
        }

        private File imageFile;
        String temp_pick_image_uri;

        public Uri getBestUrl(Intent intent) {
            if (intent == null || intent.getData() == null) {
                // With no data URI in the result, the shared temp path is used instead.
                return Uri.parse(temp_pick_image_uri);
            }
            return intent.getData();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // 2 is REQ_CODE_FROM_ZOOM: the crop result, whose bitmap comes back in the "data"
            // extra because startPhotoZoom asks for return-data. resultCode is not checked here,
            // and a null intent returns before the super call at the end.
            if (requestCode == 2) {
                if (data == null) {
                    return;
                }
                Bundle extras = data.getExtras();

                if (extras != null) {
                    ByteArrayOutputStream stream = null;
                    DataOutputStream dos = null;
                    try {
                        stream = new ByteArrayOutputStream();
                        Bitmap photo = (Bitmap) extras.getParcelable("data");
                        if (photo == null) {
                            return;
                        }
                        // Cleared before saving so that if saveJpeg throws, avatarfile does not
                        // point at a half-written file; it is set again only after the save
                        // returns.
                        avatarfile = null;
                        String file = getTempImageFile();
                        BkFileUtil.deleteFilename(file);

                        ImageUtil.saveJpeg(photo, file, Config.IMAGE_COMPRESS_PORTRAIT);
                        avatarfile = file;

                        iv_head.setImageBitmap(photo);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (stream != null) {
                                stream.close();
                            }
                            if (dos != null) {
                                dos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The camera returns no bitmap; it has written to the getTempFile path. imageFile may
            // be null if the fragment was recreated, so the path is rebuilt before cropping.
            if (requestCode == REQ_CODE_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
                if (imageFile == null) {
                    imageFile = getTempFile();
                }
                startPhotoZoom(Uri.fromFile(imageFile));
            }
            // A URI result goes through cropping; a result carrying only a bitmap is resized to at
            // most 256 and saved directly, without the crop step.
            if (requestCode == REQ_CODE_FROM_GALLERY) {
                if (data == null) {
                    return;
                }
                Bitmap bitmap = null;
                Uri mImageCaptureUri = data.getData();
                if (mImageCaptureUri != null) {
                    startPhotoZoom(mImageCaptureUri);
                } else {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        bitmap = (Bitmap) extras.get("data");
                        if (bitmap != null) {
                            iv_head.setImageBitmap(bitmap);

                            // Here the path is assigned before the file is written, unlike the
                            // crop branch.
                            avatarfile = getTempImageFile();
                            BkFileUtil.deleteFilename(avatarfile);

                            int maxsize = 256;
                            bitmap = BkImageUtil.ResizeBitmap(bitmap, maxsize);

                            ImageUtil.saveJpeg(bitmap, avatarfile, Config.IMAGE_COMPRESS_PORTRAIT);


                        }
                    } else {

                        Toast.makeText(getActivity(), getString(R.string.user_info_get_local_pic_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // The three request branches test distinct codes, so at most one of them runs before
            // this call.
            super.onActivityResult(requestCode, resultCode, data);

        }

        public void startPhotoZoom(Uri uri) {

            // Asks for a 1:1 crop scaled to 256 by 256, returned inline as a bitmap rather than
            // written to a file.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // 设置裁剪
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 256);
            intent.putExtra("outputY", 256);
            intent.putExtra("return-data", true);
            // Started through the fragment so that the crop result is delivered to this fragment's
            // onActivityResult with REQ_CODE_FROM_ZOOM.
            super.startActivityForResult(intent, REQ_CODE_FROM_ZOOM);
        }

        /**
         * 获取头像临时文件路径
         */
        public String getTempImageFile() {
            // Internal app storage; every save overwrites the same tmp/temp.jpg, creating the tmp
            // directory first if needed.
            File file = getActivity().getFilesDir();
            String dir = file.getAbsolutePath();
            FileUtil.makeDir(dir + "/tmp/");
            return dir + "/tmp/temp.jpg";
        }

        private File getTempFile() {
            String fileName = mAvatarImgName;
            File dir = new File(Config.IMAGE_PATH);
            // mkdir creates only the last directory level; the mkdirs call below also creates
            // missing parents.
            if (!dir.exists()) {
                dir.mkdir();
            }
            // Also stores the file in imageFile, which the camera branch of onActivityResult
            // reuses.
            imageFile = new File(dir, fileName);
            if (!imageFile.getParentFile().exists()) {
                imageFile.getParentFile().mkdirs();
            }
            return imageFile;
        }

        /**
         * Decodes the image at uri, or at the shared temp path when uri is null, scales it to at
         * most maxsize, and saves it as JPEG to the same temp file that getTempImageFile returns,
         * returning that path.
         */
        public String saveTempUriToTempImageFile(Uri uri, int maxsize) {

            if (uri == null) {
                uri = Uri.parse(temp_pick_image_uri);
            }

            String file = getTempImageFile();
            BkFileUtil.deleteFilename(file);

            Bitmap bmp = BkImageUtil.bitmapFromUri(getActivity(), uri);

            bmp = BkImageUtil.ResizeBitmap(bmp, maxsize);
            ImageUtil.saveJpeg(bmp, file, Config.IMAGE_COMPRESS_PORTRAIT);

            return file;
        }
    }
}
