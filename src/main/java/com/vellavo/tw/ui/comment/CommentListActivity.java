/*
 * Shows a paged, expandable list of comments for one target, with each comment's replies as its
 * child rows, and lets a registered user reply to a comment or to a reply. The show helpers put
 * the target type, id, an optional parent object or goods item, and an expected count into the
 * Intent. The fragment reads these in onCreateView, builds the adapter, and then sends the first
 * Refresh request. Each result clears or adds to the shared comments list, which the adapter reads
 * by position, and then expands every group and updates the title and the empty page. A sent reply
 * goes to the comment saved by showEditComment and is added locally, with no reload.
 */
package com.vellavo.tw.ui.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Comment;
import com.vellavo.tw.model.FHParent;
import com.vellavo.tw.model.Goods;
import com.vellavo.tw.model.Subcomment;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.album.ImageGalleryActivity;
import com.vellavo.tw.ui.mine.LoginHomeActivity;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

/**
 * 评论列表
 */
public class CommentListActivity extends ActivityBase {

    /**
     * Opens the list for a target type and id; the count goes under "total" and becomes the
     * fallback for the title when the server gives no count.
     */
    public static void show(Context context, String target_type, long target_id, int comment_count) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("target_type", target_type);
        intent.putExtra("target_id", target_id);
        intent.putExtra("total", comment_count);
        context.startActivity(intent);
    }

    /**
     * Also passes the parent object under "obj", which getRecId and the create-comment flow read
     * for non-goods targets.
     */
    public static void show(Context context,FHParent obj, String target_type, long target_id, int comment_count) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("target_type", target_type);
        intent.putExtra("obj", obj);
        intent.putExtra("target_id", target_id);
        intent.putExtra("total", comment_count);
        context.startActivity(intent);
    }

    /**
     * Passes only the goods item; onCreateView takes the "goods" type, the id and the comment
     * count from it.
     */
    public static void show(Context context, Goods goods) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("goods", goods);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // Adds the fragment only on a fresh start, so a recreated activity keeps its restored
        // fragment instead of stacking a second one.
        if (savedInstanceState == null) {
            FuwuListFragment new_fragment = new FuwuListFragment();
            setSingleFragment(new_fragment);
        }
    }


    /**
     * Acts as listener for both pull-to-refresh and the load-more footer on swipe_container.
     */
    public static class FuwuListFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

        @ViewInject(id =R.id.listView)
        ExpandableListView listView;

        /**
         * Tapping the editor's backdrop hides the reply editor through onHideEditClicked.
         */
        @ViewInject(id =R.id.editCommentContainer,click = "onHideEditClicked")
        ViewGroup editCommentContainer;

        @ViewInject(id =R.id.buttonSend,click = "onSendClicked")
        Button buttonSend;

        @ViewInject(id =R.id.editTextComment)
        EditText editTextComment;

        @ViewInject(id =R.id.navbarLeftImageView,click = "onBackClicked")
        ImageView navbarLeftImageView;
        @ViewInject(id =R.id.tv_createComment,click = "onCreateCommentClicked")
        TextView tv_createComment;
        @ViewInject(id = R.id.swipe_container)
        private RefreshLayout_ListView swipe_container;
        @ViewInject(id = R.id.tv_none_data)
        TextView tv_none_data;
        @ViewInject(id = R.id.ll_none_data)
        View ll_none_data;
        @ViewInject(id = R.id.commentlist_title)
        private TextView commentlist_title;


        /**
         * Group data for the adapter: the group position is the index into this list, so every
         * change must be followed by notifyDataSetChanged.
         */
        ArrayList<Comment> comments = new ArrayList<Comment>();

        BaseExpandableListAdapter adapter;

        /**
         * Reply target set by showEditComment and read by onSendClicked; it stays null until the
         * first reply editor is opened.
         */
        Comment current_comment;
        /**
         * Null means the reply goes to the top comment itself rather than to one of its replies.
         */
        Subcomment current_subcomment;
        String target_type;
        long target_id=0;
        /**
         * Count supplied by the launcher; initTitle falls back to it when a load returns no total.
         */
        int mCount;
        FHParent obj;
        Goods goods;
        /**
         * Paging state from the last non-empty result; it stays null until then and is passed to
         * computeRequestPageIndex for the next request.
         */
        Rpc.Pager pager;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.comment_list_fragment);
            target_type = getActivity().getIntent().getStringExtra("target_type");
            target_id = getActivity().getIntent().getLongExtra("target_id",0);
            mCount = getActivity().getIntent().getIntExtra("total",0);
            // Both extras are null unless the matching show overload was used.
            obj = (FHParent) getActivity().getIntent().getSerializableExtra("obj");
            goods = (Goods) getActivity().getIntent().getSerializableExtra("goods");
            // Views are injected only after setRootView has created rootView, and before any
            // injected field is touched below.
            FinalActivity.initInjectedView(FuwuListFragment.this, rootView);
            // A goods item overrides any type, id and count extras, so the goods launcher needs no
            // other extras.
            if(goods!=null){
                target_type = "goods";
                target_id = goods.id;
                mCount = goods.count_comment;
            }
            // The adapter must be set by init before startGet, because its callback calls
            // adapter.notifyDataSetChanged.
            initListView();
            swipe_container.setListView(listView);
            init();
            startGet(Rpc.RequestMode.Refresh);
            //判断是否是我的评论 如果是则不能添加评论
           if(target_type!=null && target_type.equals("mine")){
               tv_createComment.setVisibility(View.GONE);
           }else{
               tv_createComment.setVisibility(View.VISIBLE);
           }
            return rootView;
        }



        void initListView() {
            // The expand arrow and dividers are removed because expandAll keeps every group open.
            listView.setGroupIndicator(null);
            listView.setDivider(null);
            // Tapping a reply row opens the editor aimed at that reply, but only when
            // checkRegistered returns true; returning true consumes the click either way.
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                    //回复子评论
                    if(checkRegistered()){
                        Comment z = comments.get(groupPosition);
                        Subcomment sub = z.subcomments.get(childPosition);
                        showEditComment(z,sub);
                    }
                    return true;
                }
            });
        }

        /**
         * Groups start collapsed when added, so this runs after each load to keep every reply
         * visible.
         */
        void expandAll() {
            for (int i = 0; i < comments.size(); i++) {
                listView.expandGroup(i);
            }
        }

        /**
         * Shows the reply editor and remembers its target. The hint names the sender only when
         * replying to someone else's reply; replying to a top comment or to your own reply shows
         * just "回复".
         */
        void showEditComment(Comment z, Subcomment sub) {
            current_comment = z;
            current_subcomment = sub;
            editCommentContainer.setVisibility(View.VISIBLE);
            if (sub != null && sub.sender_id != accountuser().id) {
                editTextComment.setHint("回复" + sub.sender_name);
            } else {
                editTextComment.setHint("回复");
            }
            editTextComment.requestFocus();
        }
        /**
         * A nonzero count wins; otherwise the launcher's mCount is used, and "0条评论" only when both
         * are zero. For example, initTitle(0) with mCount 5 shows "5条评论".
         */
        void initTitle(int count){
            if(count!=0){
                commentlist_title.setText(String.valueOf(count) + "条评论");
            }else{//总数为空
                if (mCount != 0) {
                    commentlist_title.setText(String.valueOf(mCount) + "条评论");
                } else {
                    commentlist_title.setText("0条评论");
                }
            }

        }

        void init() {
            // Reads comments directly. getGroup and getChild return null and all ids are 0, so
            // rows get their data by position only.
            adapter = new BaseExpandableListAdapter() {

                @Override
                public int getGroupCount() {
                    return comments.size();
                }

                @Override
                public int getChildrenCount(int i) {
                    // A comment with a null reply list counts as having no children.
                    Comment z = comments.get(i);
                    if (z.subcomments != null) {
                        return z.subcomments.size();
                    } else {
                        return 0;
                    }
                }

                @Override
                public Object getGroup(int i) {
                    return null;
                }

                @Override
                public Object getChild(int i, int i2) {
                    return null;
                }

                @Override
                public long getGroupId(int i) {
                    return 0;
                }

                @Override
                public long getChildId(int i, int i2) {
                    return 0;
                }

                @Override
                public boolean hasStableIds() {
                    return false;
                }

                @Override
                public View getGroupView(final int groupPosition, boolean b, View view, ViewGroup viewGroup) {

                    // A holder and click listener are made only when a row is inflated. The
                    // listener reads holder.comment at click time, so on a recycled view it acts
                    // on whatever comment that row now shows.
                    if (view == null) {
                        view = View.inflate(getActivity(), R.layout.comment_cell, null);
                        final CommentCellHolder holder = new CommentCellHolder(view, getActivity());
                        view.setTag(holder);
                        holder.listener = new CommentCellHolder.CommentCellHolderListener() {
                            @Override
                            public void onPortraitClicked() {

                            }

                            @Override
                            public void onImageClicked(int index) {
                                ImageGalleryActivity.show(getActivity(), holder.comment.getImages(), "", index);
                            }

                            @Override
                            public boolean onHuifuClicked() {
                                if (checkRegistered()) {
                                    Comment z = holder.comment;
                                    showEditComment(z, null);
                                }
                                return true;
                            }
                        };
                    }
                    CommentCellHolder holder = (CommentCellHolder) view.getTag();
                    Comment z = comments.get(groupPosition);
                    CommentCellHolder.CommentType comment_type = null;
                    // Fixed target types map to their list styles. "mine" and any unknown type
                    // fall through to default, which picks a style from each comment's own type;
                    // if that matches none of the three, comment_type stays null.
                    switch (target_type) {
                        case "fuwu":
                            comment_type = CommentCellHolder.CommentType.List_fuwu;
                            break;
                        case "huodong":
                            comment_type = CommentCellHolder.CommentType.List_huodong;
                            break;
                        case "goods":
                            comment_type = CommentCellHolder.CommentType.List_goods;
                            break;
                        case "mine":
                        default:
                            //我的评论
                            if("fuwu".equals(z.getType())){
                                comment_type = CommentCellHolder.CommentType.Mine_fuwu;
                            }else if("huodong".equals(z.getType())){
                                comment_type = CommentCellHolder.CommentType.Mine_huodong;
                            }else if("goods".equals(z.getType())){
                                comment_type = CommentCellHolder.CommentType.Mine_goods;
                            }
                            break;
                    }
                    holder.setComment(z, comment_type);
                    return view;
                }

                @Override
                public View getChildView(int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
                    if (view == null) {
                        view = View.inflate(getActivity(), R.layout.comment_subcomment_cell, null);
                        SubcommentCellHolder holder = new SubcommentCellHolder(view, getActivity());
                        view.setTag(holder);
                    }
                    SubcommentCellHolder holder = (SubcommentCellHolder) view.getTag();
                    Comment z = comments.get(groupPosition);
                    // Child rows are asked for only when getChildrenCount is above zero, so
                    // subcomments is non-null here.
                    Subcomment subcomment = z.subcomments.get(childPosition);
                    holder.setSubcomment(subcomment, z);
                    return view;
                }

                @Override
                public boolean isChildSelectable(int i, int i2) {
                    return true;
                }
            };
            // Wires refresh and load-more and adds the loading footer before the adapter is
            // attached to the list.
            swipe_container.setOnRefreshListener(this);
            swipe_container.setOnLoadListener(this);
            swipe_container.addFooter();
            listView.setAdapter(adapter);
        }

        // 评论的相关id， 活动，福利，商品
        private long getRecId() {
            // Goods comments key on the goods id; every other type uses the parent object's id.
            if("goods".equals(target_type)){
                return goods.id;
            }
            return obj.id;
        }


        public void onSendClicked(View v) {
            // Input is trimmed, so text made only of whitespace sends nothing.
            final String comment = editTextComment.getText().toString().trim();

            if (comment.length() > 0) {
                // Stays 0 for a reply to a top comment or to one's own reply; otherwise it is the
                // sender of the chosen reply. For example, replying to another user's reply sends
                // that user's sender_id.
                long reply_to_member_id = 0;
                if (current_subcomment != null) {
                    if (current_subcomment.sender_id != accountuser().id) {
                        reply_to_member_id = current_subcomment.sender_id;
                    }
                }
                // The waiting indicator is cleared in the callback whether the request succeeds or
                // fails.
                showWaiting();
                MyProtocol.startCreateSubcomment(getActivity(),
                        rpc,
                        current_comment.id,
                        reply_to_member_id,
                        comment,
                        null,
                        new MyProtocol.CreateSubcommentRpcResultListener() {
                            @Override
                            public void onRpcResult(Rpc.RpcResult result, Subcomment subcomment) {
                                hideWaiting();
                                if (result.isSucceed()) {
                                    // A null reply list is created on demand. The returned reply
                                    // is added locally and shown without a reload, then the input
                                    // is cleared and the editor hidden; on failure the typed text
                                    // is kept.
                                    if (current_comment.subcomments == null) {
                                        current_comment.subcomments = new ArrayList<Subcomment>();
                                    }
                                    current_comment.subcomments.add(subcomment);
                                    adapter.notifyDataSetChanged();
                                    editTextComment.setText("");
                                    editCommentContainer.setVisibility(View.GONE);
                                } else {
                                    showError(result);
                                }
                            }
                        });
            }

        }



        public void onHideEditClicked(View v) {
            editCommentContainer.setVisibility(View.GONE);
        }

        void startGet(final Rpc.RequestMode refreshmode) {
            // The page to request is derived from the mode and the pager of the last non-empty
            // result.
            int index = computeRequestPageIndex(refreshmode, pager);
            showWaiting();

            MyProtocol.startGetCommentlist(getActivity(),
                    rpc,
                    target_id,
                    target_type,
                    0,
                    index,
                    null,
                    new MyProtocol.GetCommentlistRpcResultListener() {
                        @Override
                        public void onRpcResult(Rpc.RpcResult result, ArrayList<Comment> objs, Rpc.Pager pager1) {
                            hideWaiting();
                            // Both the refresh spinner and the load-more footer are stopped for
                            // every outcome.
                            swipe_container.stopRefreshingLoading();
                            if (result.isSucceed()) {
                                //没有评论
                                if(refreshmode==Rpc.RequestMode.Refresh && pager1 == null
                              || (pager1!=null && pager1.totalCount==0)
                              || (pager1==null && comments.size()==0)){
                                    showNonePage();
                                }else{
                                    hideNonePage();
                                }
                                // A Refresh replaces the list, while LoadMore appends to it.
                                if (refreshmode == Rpc.RequestMode.Refresh) {
                                    comments.clear();
                                }
                                //当获取数据为空总数按0判断
                                if(refreshmode==Rpc.RequestMode.Refresh && (objs==null || objs.size()==0)){
                                    initTitle(0);
                                }
                                // An empty batch marks loading as finished and leaves pager
                                // unchanged. A non-empty batch saves the new pager, adds the rows,
                                // expands them, and sets the title from the server total.
                                if (objs == null || objs.size() == 0) {
                                    swipe_container.completeLoadAll();
                                } else {
                                    pager = pager1;
                                    comments.addAll(objs);
                                    adapter.notifyDataSetChanged();
                                    expandAll();
                                    initTitle(pager.totalCount);
                                }
                            } else {
                                // On failure the title falls back to the launcher's count through
                                // initTitle(0).
                                showError(result);
                                initTitle(0);
                            }
                        }
                    });
        }

        //没有评论时显示的提示页面
        private void showNonePage() {
            // The list and the empty-state view are swapped, and the wording depends on whether
            // the list shows the user's own comments.
            swipe_container.setVisibility(View.GONE);
            ll_none_data.setVisibility(View.VISIBLE);
            String tips = "目前还没有任何评论";
            if("mine".equals(target_type)){
                tips = "您目前还没有任何评论";
            }
            tv_none_data.setText(tips);
        }
        private void hideNonePage() {
            swipe_container.setVisibility(View.VISIBLE);
            ll_none_data.setVisibility(View.GONE);
        }
        @Override
        public void onRefresh() {
            // Clears the shown rows at once so stale comments vanish while the first page reloads.
            comments.clear();
            adapter.notifyDataSetChanged();
            startGet(Rpc.RequestMode.Refresh);
        }

        @Override
        public void onLoad() {
            // Requests the page after the last one loaded, using the saved pager.
            startGet(Rpc.RequestMode.LoadMore);
        }

        @Override
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }

        //有新评论时刷新列表
        public void onEventMainThread(Event.NewCommentChangedEvent event) {
            // Any new-comment event reloads from the first page, so comments made elsewhere
            // appear.
            startGet(Rpc.RequestMode.Refresh);
        }

        public void onCreateCommentClicked(View view) {
            // Users who are not registered go to login instead. Goods targets pass the goods item,
            // and the rest pass type, id and parent object.
            if(!app().isRegistered()){
                LoginHomeActivity.show(getActivity());
            }else{
                if("goods".equals(target_type)){
                    CreateCommentActivity.show(getActivity(),goods);
                }else {
                    CreateCommentActivity.show(getActivity(),target_type,target_id,obj,false);
                }
            }
        }

    }

}
