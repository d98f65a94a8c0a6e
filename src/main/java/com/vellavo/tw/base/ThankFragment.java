/*
 * Shows a translucent dialog listing rewards gained: a coin row and five counter rows, each hidden
 * when it has nothing to show. onCreate reads the counts, coin amount, comment and a FHParent from
 * the arguments bundle. onCreateView inflates the layout, lets FinalActivity fill the annotated
 * fields, then fills or hides each row. setTitle must be called before the view is built. setFlag
 * decides whether a tap on the container closes only the dialog or the whole activity.
 */
package com.vellavo.tw.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.Comment;
import com.vellavo.tw.model.FHParent;
import com.vellavo.tw.model.Fuwu;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.O2oDialogFragmentBase;
import renneren.com.o2o.util.StringUtil;

public class ThankFragment extends O2oDialogFragmentBase
{

    /**
     * A tap on the container runs onPopContainerClicked, which the annotation names and
     * initInjectedView wires up.
     */
    @ViewInject(click = "onPopContainerClicked", id = R.id.popContainer)
    View popContainer;
    @ViewInject(id = R.id.coin_name_tv)
    TextView coin_name_tv;
    @ViewInject(id = R.id.coin_tv)
    TextView coin_tv;
    @ViewInject(id = R.id.tineng_tv)
    TextView tineng_tv;
    @ViewInject(id = R.id.tinengname_tv)
    TextView tinengname_tv;
    @ViewInject(id = R.id.renzhi_tv)
    TextView renzhi_tv;
    @ViewInject(id = R.id.renzhiname_tv)
    TextView renzhiname_tv;
    @ViewInject(id = R.id.aihao_tv)
    TextView aihao_tv;
    @ViewInject(id = R.id.aihaoname_tv)
    TextView aihaoname_tv;
    @ViewInject(id = R.id.yanjie_tv)
    TextView yanjie_tv;
    @ViewInject(id = R.id.yanjiename_tv)
    TextView yanjiename_tv;
    @ViewInject(id = R.id.shejiao_tv)
    TextView shejiao_tv;
    @ViewInject(id = R.id.shejiaoname_tv)
    TextView shejiaoname_tv;
    @ViewInject(id = R.id.textView1)
    TextView textView1;
    String title;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
	{
		rootView = (ViewGroup) View.inflate(getActivity() , R.layout.comment_create_thank_fragment, null);
		// Must follow the inflate: the injected TextViews stay null until this binds them against
		// rootView, and every line below uses them.
		FinalActivity.initInjectedView(this, rootView);
    	// The coin row needs a nonzero amount and a fuwu that is not a Fuwu; otherwise the row's
    	// parent is hidden, so its label goes too.
    	if(coin_inc != 0 && !(fuwu instanceof Fuwu))
        	coin_tv.setText("+ "+coin_inc);
    	else
    		((View)coin_tv.getParent()).setVisibility(View.GONE);

    	// Unlike the coin, each counter needs a strictly positive value; 0, the default for a
    	// missing key, hides its row.
    	if(gv_tineng_inc > 0)
    		tineng_tv.setText(String.valueOf(gv_tineng_inc));
    	else
    		((View)tineng_tv.getParent()).setVisibility(View.GONE);
    	if(gv_renzhi_inc > 0)
    		renzhi_tv.setText(String.valueOf(gv_renzhi_inc));
    	else
    		((View)renzhi_tv.getParent()).setVisibility(View.GONE);
    	if(gv_aihao_inc > 0)
    		aihao_tv.setText(String.valueOf(gv_aihao_inc));
    	else
    		((View)aihao_tv.getParent()).setVisibility(View.GONE);
    	if(gv_yanjie_inc > 0)
    		yanjie_tv.setText(String.valueOf(gv_yanjie_inc));
    	else
    		((View)yanjie_tv.getParent()).setVisibility(View.GONE);
    	if(gv_shejiao_inc > 0)
    		shejiao_tv.setText(String.valueOf(gv_shejiao_inc));
    	else
    		((View)shejiao_tv.getParent()).setVisibility(View.GONE);
    	// With no title, the layout's own text for textView1 stays.
    	if(!StringUtil.isEmpty(title))
    		textView1.setText(title);

		return rootView;
	}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no arguments, every count stays 0 and fuwu stays null, so every row, the coin row
        // included, is hidden.
        Bundle args = getArguments();
        if(args != null)
        {
        	mComment = (Comment) args.getSerializable("comment");
        	gv_tineng_inc = args.getInt("gv_tineng_inc", 0);
        	gv_renzhi_inc = args.getInt("gv_renzhi_inc", 0);
        	gv_aihao_inc = args.getInt("gv_aihao_inc", 0);
        	gv_yanjie_inc = args.getInt("gv_yanjie_inc", 0);
        	gv_shejiao_inc = args.getInt("gv_shejiao_inc", 0);
            coin_inc = args.getInt("coin_inc");
            fuwu = (FHParent) args.getSerializable("fuwu");
        }
        setStyle(0, android.R.style.Theme_Translucent_NoTitleBar);
    }
    Comment mComment;
    int coin_inc;
    FHParent fuwu;
    
    int gv_tineng_inc;
    int gv_renzhi_inc;
    int gv_aihao_inc;
    int gv_yanjie_inc;
    int gv_shejiao_inc;


	/**
	 * With flag false, the default, a tap ends the host activity; after setFlag only this dialog
	 * is dismissed.
	 */
	public void onPopContainerClicked(View v){
		if(flag)
			dismiss();
		else
			getActivity().finish();
	}
	
	/**
	 * Only ever set to true; there is no way back to false on the same instance.
	 */
	boolean flag = false;
	public void setFlag() {
		this.flag = true;
	}
}
