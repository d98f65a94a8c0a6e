/*
 * Lets a user write a comment with up to nine photos about a fuwu, huodong or goods target and
 * send it. The two static show methods pass the target through Intent extras. The fragment reads
 * those extras in onCreateView, shows the rating controls for that type and builds the photo grid.
 * Sending runs in a fixed order: onSendClicked checks for content, createMessage uploads
 * picked_images, and doSend validates the text, collects the upload keys and scores, and creates
 * the comment. After that a thank-you dialog appears and, when sharing is checked, getShareUrl
 * fetches a share link.
 */
package com.vellavo.tw.ui.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Config;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.ThankFragment;
import com.vellavo.tw.model.Comment;
import com.vellavo.tw.model.FHParent;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.model.Goods;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.multiimgpicker.Bimp;
import com.vellavo.tw.ui.multiimgpicker.ImageBucketFragment;
import com.vellavo.tw.util.TwUtil;
import com.vellavo.tw.view.HttpImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import myutil.util.view.draggridview.DragGridBaseAdapter;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.ImageUtil;
import renneren.com.o2o.util.StringUtil;
import renneren.com.o2o.util.Util;
import renneren.info.wangchen.simplehud.SimpleHUD;

public class CreateCommentActivity extends ActivityBase {


    /**
     * Entry point for a rating a parent object such as a fuwu or huodong; receiver must survive
     * Intent serialization because the fragment reads it back with getSerializableExtra, and
     * isAddFuwu later hides sharing.
     */
    public static void show(Context context, String targetType, long targetId, FHParent receiver, boolean isAddFuwu) {
        Intent i = new Intent(context, CreateCommentActivity.class);
        i.putExtra("target_type", targetType);
        i.putExtra("target_id", targetId);
        i.putExtra("receiver", receiver);
        i.putExtra("isAddFuwu", isAddFuwu);
        context.startActivity(i);
    }

    /**
     * Entry point for a goods comment; only "goods" is set, so onCreateView derives target_type
     * and target_id from it and receiver stays null.
     */
    public static void show(Context context, Goods goods) {
        Intent i = new Intent(context, CreateCommentActivity.class);
        i.putExtra("goods", goods);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentViewDefault();

        // On recreation the fragment manager restores the existing fragment, so adding another one
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            setSingleFragment(new PlaceholderFragment());
        }
    }

    /**
     * Holds the whole comment form; every field below is filled either by view injection in
     * onCreateView or from the launching Intent.
     */
    public static class PlaceholderFragment extends FragmentBase {

        @ViewInject(id = R.id.editText)
        EditText editText;

        @ViewInject(id = R.id.gridView)
        GridView gridView;

        @ViewInject(id = R.id.seekBarSheshi)
        SeekBar seekBarSheshi;
        @ViewInject(id = R.id.seekBarXiaidu)
        SeekBar seekBarXiaidu;
        @ViewInject(id = R.id.seekBarHudong)
        SeekBar seekBarHudong;

        @ViewInject(id = R.id.tl_fuwu)
        TableLayout tl_fuwu;
        @ViewInject(id = R.id.ll_huodong)
        LinearLayout ll_huodong;

        @ViewInject(id = R.id.checkBox1)
        CheckBox checkBox1;

        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
        TextView navbarLeftImageView;

        @ViewInject(click = "onSendClicked", id = R.id.navbarRightImageView)
        TextView navbarRightImageView;

        @ViewInject(id = R.id.Sheshi_tv)
        TextView Sheshi_tv;
        @ViewInject(id = R.id.Xiaidu_tv)
        TextView Xiaidu_tv;
        @ViewInject(id = R.id.Hudong_tv)
        TextView Hudong_tv;
        FHParent receiver;
        String target_type;
        Goods goods;
        long target_id;

        @ViewInject(id = R.id.ll_share)
        View ll_share;

        @ViewInject(id = R.id.iv_sel_buzhi)
        ImageView iv_sel_buzhi;
        @ViewInject(id = R.id.iv_sel_zhi)
        ImageView iv_sel_zhi;
        @ViewInject(id = R.id.iv_sel_chaozhi)
        ImageView iv_sel_chaozhi;

        @ViewInject(id = R.id.ll_buzhi)
        LinearLayout ll_buzhi;
        @ViewInject(id = R.id.ll_zhi)
        LinearLayout ll_zhi;
        @ViewInject(id = R.id.ll_chaozhi)
        LinearLayout ll_chaozhi;
        /**
         * True when launched from an add-fuwu flow; it hides the share row and makes doSend skip
         * getShareUrl.
         */
        boolean isAddFuwu;

        /**
         * The view currently marked selected among the three value choices, so setSelect can clear
         * it before marking a new one.
         */
        View lastSelect;

        BaseAdapter adapter;

        /**
         * Photos chosen for this comment, in display order; capped at nine by getCount,
         * updateGridHeight and the picker's max_count, and filled with upload keys by
         * createMessage.
         */
        ArrayList<Rpc.PickedImageInfo> picked_images = new ArrayList<Rpc.PickedImageInfo>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            this.setRootView(R.layout.comment_create_fragment);

            // Extras are read before injection; with the goods entry point target_type and
            // receiver come back null, and target_id defaults to 0.
            target_type = getActivity().getIntent().getStringExtra("target_type");
            target_id = getActivity().getIntent().getLongExtra("target_id", 0);
            receiver = (FHParent) getActivity().getIntent().getSerializableExtra("receiver");
            goods = (Goods) getActivity().getIntent().getSerializableExtra("goods");
            isAddFuwu = getActivity().getIntent().getBooleanExtra("isAddFuwu", false);

            // Injection must run before any view field is touched below, otherwise every
            // @ViewInject field is still null.
            FinalActivity.initInjectedView(this, rootView);

            // A goods extra overrides whatever type and id were passed, so the goods launch path
            // ends up with target_type "goods".
            if (goods != null) {
                target_type = "goods";
                target_id = goods.id;
            }

            // Both optional sections start hidden and only the one matching target_type is shown;
            // an unknown type leaves just the text and photo grid.
            tl_fuwu.setVisibility(View.GONE);
            ll_huodong.setVisibility(View.GONE);
            if("huodong".equals(target_type))
            {
                ll_huodong.setVisibility(View.VISIBLE);
                initHuodong();
            }
            else if("fuwu".equals(target_type))
            {
                tl_fuwu.setVisibility(View.VISIBLE);
                initFuwu();
            }
            else if("goods".equals(target_type))
            {
                initGoods();
            }

            initGrid();

            // Location is requested once and stopped on the first callback; onDestroyView stops it
            // again in case no fix ever arrived.
            loc.start(getActivity(), new BaiduLoc.BaiduLocListener() {
                @Override
                public void onBaiduLocation(BDLocation location) {
                    loc.stop();
                }
            });
            if (isAddFuwu) {
                hideShare();
            }
            return rootView;
        }

        private void initGoods() {
            checkBox1.setChecked(true);

        }

        /**
         * Sets up the three-way value choice; each row routes its click to setSelect, so exactly
         * one view is selected at a time.
         */
        private void initHuodong() {
            checkBox1.setChecked(true);

            ll_buzhi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelect(v);
                }
            });

            ll_zhi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelect(v);
                }
            });

            ll_chaozhi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelect(v);
                }
            });

            // The default pick is the iv_sel_chaozhi indicator, so doSend scores 5 unless the user
            // taps another row.
            setSelect(iv_sel_chaozhi);

        }

        /**
         * The parameter is whichever view was tapped, not necessarily iv_sel_chaozhi; the previous
         * selection is cleared first so only one stays selected.
         */
        private void setSelect(View iv_sel_chaozhi) {
            if(lastSelect!=null)
            {
                lastSelect.setSelected(false);
            }

            lastSelect = iv_sel_chaozhi;
            lastSelect.setSelected(true);
        }

        private void hideShare() {
            ll_share.setVisibility(View.GONE);
            checkBox1.setChecked(false);
        }


        /**
         * Grid column count; updateGridHeight sizes each row as one fifth of the screen width.
         */
        final int COL_COUNT = 5;

        void initGrid() {
            adapter = new DragAdapter();
            gridView.setAdapter(adapter);
            // The cell past the last photo is the add cell and opens the picker; tapping a photo
            // asks before removing it, then refreshes the adapter and recomputes the height.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    if (position >= picked_images.size()) {
                        pickMultiImage();
                    } else {
                        // In this dialog the positive button cancels and the negative button
                        // removes; position is captured when the item is tapped.
                        new AlertDialog.Builder(getActivity()).setMessage("要移除此图片么？").setPositiveButton("取消", null).setNegativeButton("移除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                picked_images.remove(position);
                                adapter.notifyDataSetChanged();
                                updateGridHeight();
                            }
                        }).show();
                    }
                }
            });
            updateGridHeight();
        }

        void updateGridHeight() {
            // Counts rows including the add cell, which is absent once nine photos are picked. For
            // example, 4 photos plus the add cell make 1 row, 5 photos make (5+1+4)/5 = 2 rows,
            // and 9 photos make (9+4)/5 = 2 rows.
            int row = picked_images.size() == 9 ? (picked_images.size() + COL_COUNT - 1) / COL_COUNT : (picked_images.size() + 1 + COL_COUNT - 1) / COL_COUNT;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
            // On a 1080-pixel-wide screen with 2 rows this gives 1080*2/5+5 = 437.
            layoutParams.height = Util.getScreenWidth(getActivity()) * row / COL_COUNT + 5;
            gridView.setLayoutParams(layoutParams);

        }

        BaiduLoc loc = new BaiduLoc();

        @Override
        public void onDestroyView() {
            loc.stop();
            super.onDestroyView();
        }

        /**
         * Renders picked_images plus a trailing add cell and supports drag reordering through
         * DragGridBaseAdapter.
         */
        class DragAdapter extends BaseAdapter implements DragGridBaseAdapter {

            @Override
            public int getCount() {
                // At the cap of nine the add cell is dropped, which is also why updateGridHeight
                // special-cases nine.
                if (9 == picked_images.size()) {
                    return picked_images.size();
                } else {
                    return picked_images.size() + 1;
                }
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new cell is inflated on every call, and convertView is not reused.
                View v = View.inflate(getActivity(), R.layout.cell_image, null);
                HttpImageView imageView = (HttpImageView) v.findViewById(R.id.imageView);
                imageView.setHeightRatio(1.0);
                if (position < picked_images.size()) {
                    Rpc.PickedImageInfo pi = picked_images.get(position);
                    // The resized bitmap is cached on the item, so later redraws and reorders skip
                    // decoding the file again.
                    if(pi.bmp==null)
                    {
                        pi.bmp = ImageUtil.getResizedImage(pi.filename,120);
                    }
                    imageView.setImageBitmap(pi.bmp);
                } else {
                    imageView.setImageResource(R.mipmap.icon_add_camera);
                }
                return v;
            }

            @Override
            public void reorderItems(int oldPosition, int newPosition) {
                // A move from or to index size (the add cell) is ignored, so the add cell always
                // stays last.
                if (oldPosition != picked_images.size() && newPosition != picked_images.size())
                {
                    Rpc.PickedImageInfo temp = picked_images.get(oldPosition);
                    // Adjacent swaps shift the moved item step by step. For example, moving index
                    // 0 to 2 in [A,B,C] gives [B,A,C] and then [B,C,A].
                    if (oldPosition < newPosition) {
                        for (int i = oldPosition; i < newPosition; i++) {
                            Collections.swap(picked_images, i, i + 1);
                        }
                    } else if (oldPosition > newPosition) {
                        for (int i = oldPosition; i > newPosition; i--) {
                            Collections.swap(picked_images, i, i - 1);
                        }
                    }
                    // After the swaps temp already sits at newPosition, so this set leaves the
                    // list as the loop produced it.
                    picked_images.set(newPosition, temp);
                }
            }

            @Override
            public void setHideItem(int hidePosition) {
                notifyDataSetChanged();
            }

        }

        /**
         * Each seek bar mirrors its progress into its label; doSend reads the raw progress values
         * as the three scores.
         */
        void initFuwu() {
            checkBox1.setChecked(true);
            seekBarSheshi.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    Sheshi_tv.setText(String.valueOf(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            seekBarXiaidu.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    Xiaidu_tv.setText(String.valueOf(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            seekBarHudong.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    Hudong_tv.setText(String.valueOf(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        /**
         * Opens the multi-image picker, limited to the slots left out of nine.
         */
        void pickMultiImage() {
            ImageBucketFragment fragment = new ImageBucketFragment();
            fragment.observer = new ImageBucketFragment.ImageBucketFragmentObserver() {
                @Override
                public void onPickMultiImageDone() {
                    // The picker's result is read from the shared Bimp.drr list; it is copied
                    // first and then merged without duplicates.
                    ArrayList<String> temp = new ArrayList<String>(Bimp.drr);
                    for (String filename : temp) {
                        boolean is_exist = false;
                        // Duplicates are detected by filename, so a re-picked photo keeps its
                        // cached bitmap and upload key.
                        for (Rpc.PickedImageInfo pii : picked_images) {
                            if (filename.equals(pii.filename)) {
                                is_exist = true;
                                break;
                            }
                        }
                        if (!is_exist) {
                            Rpc.PickedImageInfo pii = new Rpc.PickedImageInfo();
                            pii.filename = filename;
                            picked_images.add(pii);
                            adapter.notifyDataSetChanged();
                            gridView.invalidateViews();
                        }
                    }
                    updateGridHeight();
                }
            };
            fragment.max_count = 9 - picked_images.size();
            fragment.show(getActivity().getSupportFragmentManager(), "");
        }
        /**
         * Cleared once the user confirms leaving, so the re-entrant onBackClicked call below skips
         * the dialog.
         */
        boolean flag = true;

        @Override
        public void onBackClicked(View v)
        {
            // Leaving with typed text or picked photos asks for confirmation first; the confirm
            // button clears flag and calls back in here.
            if (hasText()&&flag) {
                showAlert(v);
                return;

            }
            super.onBackClicked(v);
        }

        public void onBackClicked(View v, Boolean isback){
            super.onBackClicked(v);
        }

        private void showAlert(final View v) {
            new AlertDialog.Builder(getActivity()).setMessage("您还没有完成评论，确定要退出吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    flag = false;
                    onBackClicked(v);
                }
            }).show();
        }

        /**
         * Whitespace-only text does not count as content, but any picked photo does.
         */
        private boolean hasText() {
            if (!editText.getText().toString().trim().isEmpty()) {
                return true;
            }
            if (picked_images != null && picked_images.size() > 0) {
                return true;
            }
            return false;
        }


        public void onSendClicked(View v)
        {
            // This check uses the untrimmed text, so spaces alone pass it, and doSend's trimmed
            // length check rejects them afterwards.
            if (editText.getText().toString().isEmpty() && picked_images.size()==0) {
                Toast.makeText(getActivity(), "内容不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            createMessage();

        }


        /**
         * Runs only when the share checkbox is checked. It resolves the share id from receiver for
         * fuwu and huodong and from goods for goods, and it stops for any other type.
         */
        private void getShareUrl(final Comment comment)
        {
            if (!checkBox1.isChecked()) {
                return;
            }
            String type;
            long id=0;
            if("fuwu".equals(target_type))
            {
                id = receiver.id;
                type = "fuwu";
            }
            else if("huodong".equals(target_type))
            {
                id = receiver.id;
                type = "huodong";
            }
            else if("goods".equals(target_type))
            {
                id = goods.id;
                type="goods";
            }
            else
            {
                return;
            }
            // A null comment is logged as id 0.
            final long logCommentId = comment!=null?comment.id:0;
            MyProtocol.startGetWapUrl(getActivity(),rpc,type,id,accountkidid(),"",null,new MyProtocol.GetWapUrlRpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult rpcResult, String url) {

                    // On success the URL is kept in mShareUrl before shareToWeixin runs.
                    if (rpcResult.isSucceed()) {
                        mShareUrl = url;
                        shareToWeixin(logCommentId);
                    } else {
                        showError(rpcResult);
                    }
                }
            });
        }

        String mShareUrl;

        /**
         * Uploads picked_images with a cancellable progress HUD and sends the comment only after
         * every upload succeeds; cancelling the HUD cancels the rpc.
         */
        private void createMessage() {
            rpc.startUploadPickedImageInfos(getActivity(), Config.MAX_XIEXZHEN_EDGE, Config.IMAGE_COMPRESS_XIEXZHEN, true,picked_images, new Rpc.UploadPickedImageInfosListener() {
                @Override
                public void onUploadPickedImageInfosSucceed(ArrayList<Rpc.PickedImageInfo> arrayList) {
                    // doSend depends on the upload having stored a key on each PickedImageInfo.
                    doSend();
                    // This event is posted right after doSend returns, even when doSend stopped on
                    // its length check.
                    EventBus.getDefault().post(new Event.CoinChangedEvent());
                }

                @Override
                public void onUploadPickedImageInfosProgress(int dones, float cur_progress, ArrayList<Rpc.PickedImageInfo> arrayList) {
                    // The progress text shows finished uploads over the total, for example "2 /
                    // 5".
                    SimpleHUD.updateLoadingMessage(String.format(Locale.CHINA, "%d / %d", dones, arrayList.size()));
                }

                @Override
                public void onUploadPickedImageInfosFailed(ArrayList<Rpc.PickedImageInfo> arrayList, Rpc.RpcResult rpcResult) {
                    showError(rpcResult);
                }

                @Override
                public void onUploadPickedImageInfosEnd(ArrayList<Rpc.PickedImageInfo> arrayList) {
                    SimpleHUD.dismiss();
                }

                @Override
                public void onUploadPickedImageInfosBegin(ArrayList<Rpc.PickedImageInfo> arrayList) {
                    SimpleHUD.showLoadingMessage(getActivity(), String.format("%d / %d", 0, arrayList.size()), true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            rpc.cancel();
                        }
                    });
                }
            });
        }

        public void doSend() {
            // The trimmed text must be between 10 and 1000 characters inclusive; 9 characters or
            // 1001 characters show the limit toast and nothing is sent.
            final String content = editText.getText().toString().trim();
            if(content.length()<10 || content.length()>1000)
            {
                showToast("评论最多允许1000个字符,最少10个字符");
                return;
            }
            ArrayList<String> image_keys = new ArrayList<String>();
            for (Rpc.PickedImageInfo pii : picked_images) {
                // Only images that received a non-empty key from the upload are attached.
                if (!StringUtil.isEmpty(pii.key)) {
                    image_keys.add(pii.key);
                }
            }

            int pj_sheshi=0;
            int pj_xiaidu=0;
            int pj_hudong=0;

            int score = 0;
            // For huodong the score comes from the selected indicator; the later checks override
            // earlier ones, giving buzhi 1, zhi 3 and chaozhi 5, and 0 if none is selected.
            if("huodong".equals(target_type))
            {
                boolean buzhi =iv_sel_buzhi.isSelected();
                if(buzhi)
                {
                    score =1;
                }
                if (iv_sel_zhi.isSelected()) {
                    score=3;
                }
                if (iv_sel_chaozhi.isSelected()) {
                    score=5;
                }

            }
            else if("fuwu".equals(target_type))
            {
                pj_sheshi =seekBarSheshi.getProgress();
                pj_xiaidu = seekBarXiaidu.getProgress();
                pj_hudong = seekBarHudong.getProgress();
            }
            else if("goods".equals(target_type))
            {
            }

            SimpleHUD.showLoadingMessage(getActivity(),"",false,null);
            // The parent comment id is passed as 0L, and the kid id comes from the current account
            // user.
            MyProtocol.startCreatecomment(getActivity(), rpc, target_id, target_type, accountuser().getAnyKidId(), 0L, content, pj_sheshi, pj_xiaidu, pj_hudong, score, image_keys, null, new MyProtocol.CreateCommentRpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult rpcResult, Comment comment, int tinengInc, int renzhiInc, int aihaoInc, int yanjieInc, int shejiaoInc,int coinInc) {
                    SimpleHUD.dismiss();

                    if (rpcResult.isSucceed()) {
                        // The thank-you dialog receives the new comment, each returned increment
                        // and the original receiver and goods.
                        ThankFragment thankFragment = new ThankFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("comment", comment);
                        bundle.putInt("gv_tineng_inc", tinengInc);
                        bundle.putInt("gv_renzhi_inc", renzhiInc);
                        bundle.putInt("gv_aihao_inc", aihaoInc);
                        bundle.putInt("gv_yanjie_inc", yanjieInc);
                        bundle.putInt("gv_shejiao_inc", shejiaoInc);
                        bundle.putInt("coin_inc",coinInc);
                        bundle.putSerializable("fuwu", receiver);
                        bundle.putSerializable("goods",goods);
                        thankFragment.setArguments(bundle);
                        thankFragment.show(getActivity().getSupportFragmentManager(), "");
                        // Sharing is skipped for add-fuwu launches, and getShareUrl itself also
                        // requires the checkbox.
                        if (!isAddFuwu) {
                            getShareUrl(comment);
                        }
                        EventBus.getDefault().post(new Event.NewCommentChangedEvent());
                    } else {
                        showError(rpcResult);
                    }
                }
            });
        }
        private void shareToWeixin(final long logCommentId) {
            // The share target app is detected by its package name, and a toast is shown when it
            // is not installed.
            if (!TwUtil.isAppInstalled(getActivity(), "com.tencent.mm")) {
                Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                return;
            }
            String name = getName();
            String desc = "";

            if("goods".equals(target_type))
            {
                if(!StringUtil.isEmpty(goods.title))
                {
                    desc =goods.title;
                }

            }
            else if("fuwu".equals(target_type))
            {
                // For fuwu the description lists only the scores above zero already stored on the
                // receiver, which is cast to Fuwu.
                Fuwu fuwu = (Fuwu) receiver;
                if(fuwu.pj_sheshi>0)
                {
                    desc += String.format("设施 %d ", fuwu.pj_sheshi);
                }
                if(fuwu.pj_xiaidu>0)
                {
                    desc += String.format("喜爱度%d ", fuwu.pj_xiaidu);
                }
                if(fuwu.pj_hudong>0)
                {
                    desc += String.format("互动%d", fuwu.pj_hudong);
                }
            }
            else
            {
                desc = receiver.name +"\n"+receiver.title;
            }

        }

        private String getImg() {
            if("goods".equals(target_type))
            {
                if(goods!=null)
                {
                    String url = goods.getImg().s();
                    return StringUtil.isEmpty(url) ? null:url;
                }
            }
            return receiver.getDisplayImg().s();
        }

        /**
         * Builds the share title from the goods title, or from the receiver's display name when
         * there are no goods, and falls back to a generic sentence when that name is empty.
         */
        private String getName() {
            if(goods!=null)
            {
                String temp = goods.title;
                if (StringUtil.isEmpty(temp)) {
                    return "我评论了一个好货，推荐你也来看看";
                } else {
                    return "我评论了" + temp + "，推荐你也来看看";
                }
            }
            else
            {
                String temp = receiver.getDisplayName();
                if (StringUtil.isEmpty(temp)) {
                    return "我评论了一个亲子好去处，推荐你也来看看";
                } else {
                    return "我评论了" + temp + "，推荐你也来看看";
                }
            }
        }

        private long getRecId() {
            return 0;
        }

        public void logShare(long logCommentId) {
            MyProtocol.startLogShare(getActivity(), rpc, "share", "comment", logCommentId, "", null, new MyProtocol.DefaultResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult rpcResult) {
                    // no-op
                }
            });
        }
    }
}
