/*
 * Displays a peer's profile card from a PushAnswerInviteExtra: name, sex icon, distance, age with
 * sign, and tags. initView inflates the layout straight into this panel and wires the mBlackTv
 * click to the registered listener. setData fills the text fields and calls initFlowLayout, which
 * switches between the tag list and the no-tag marker. onMeasure keeps the panel no taller than
 * 260dp whatever its parent offers.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.DeviceUtil;
import com.mirovio.lib.util.ViewUtil;
import com.welnora.beautify.R;
import com.welnora.beautify.adapter.TagAdapter;
import com.welnora.beautify.model.PushAnswerInviteExtra;
import com.welnora.beautify.model.UserInfo;
import com.tagflow.library.FlowTagLayout;

public class PeerProfilePanel extends LinearLayout {
    public static final String TAG = PeerProfilePanel.class.getSimpleName();

    private Context mContext;

    private View mRootView;

    private TextView mNameTv;
    private ImageView mSexIv;
    private TextView mLocationTv;
    private TextView mAgeTv;
    private TextView mBlackTv;

    private FlowTagLayout mTagFlowLayout;

    private TagAdapter<String> mTagAdapter;
    private View mTagFlag;
    private View mNoTagFlag;
    /**
     * May stay null; clicks on mBlackTv are then ignored.
     */
    private PeerProfilePanelListener mPeerProfilePanelListener;

    public interface PeerProfilePanelListener {
        public void onBlack();
    }

    public PeerProfilePanel(Context context) {
        super(context);
        mContext = context;
        this.initView();
    }

    public PeerProfilePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.initView();
    }

    private void initView() {

        // Passing this as the root attaches the inflated views directly to the panel.
        View view = inflate(this.getContext(), R.layout.peer_profile_panel_view, this);
        mRootView = view.findViewById(R.id.layout_root);
        mNameTv = (TextView) view.findViewById(R.id.tv_live_profile_name);
        mSexIv = (ImageView) view.findViewById(R.id.tv_live_profile_sex);
        mLocationTv = (TextView) view.findViewById(R.id.tv_live_profile_location);
        mAgeTv = (TextView) view.findViewById(R.id.tv_video_select_age);
        mBlackTv = (TextView) view.findViewById(R.id.tv_live_profile_black);

        mTagFlowLayout = (FlowTagLayout) view.findViewById(R.id.fl_live_tags);
        mTagFlag = view.findViewById(R.id.tag_flag);
        mNoTagFlag  = view.findViewById(R.id.no_tag_flag);

        mBlackTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPeerProfilePanelListener != null){
                    mPeerProfilePanelListener.onBlack();
                }
            }
        });
    }

    public void setData(PushAnswerInviteExtra extra) {
        // A null extra leaves every view as it was.
        if(extra != null){
            initFlowLayout(extra);

            mNameTv.setText(extra.u_nick);
            int w = DeviceUtil.getDeviceResolution().first;
            // Caps the name at 70% of the device width, for example 756px on a 1080px-wide screen.
            mNameTv.setMaxWidth((int)(w * 0.7));
            mLocationTv.setText(extra.u_distance);
            // The age line only appears when a sign is present; it reads as the age, the suffix,
            // three spaces, then the sign.
            if (!Checker.isEmpty(extra.u_constellation)) {
                mAgeTv.setText(extra.u_age + "岁" + "   " + extra.u_constellation);
                mAgeTv.setVisibility(View.VISIBLE);
            } else {
                mAgeTv.setVisibility(View.GONE);
            }

            // Any sex value other than FEMALE gets the male icon.
            mSexIv.setBackgroundResource(extra.u_sex == UserInfo.FEMALE ? R.drawable.ic_female : R.drawable.ic_male);
        }
    }

    private void initFlowLayout(PushAnswerInviteExtra extra){
        if(extra.u_tags != null && extra.u_tags.size() > 0){
            // A new adapter is built on each call, so earlier tags are replaced rather than added
            // to.
            mTagAdapter = new TagAdapter<String>(mContext, TagAdapter.TYPE_LIVE);
            mTagFlowLayout.setTagCheckedMode(0);
            mTagFlowLayout.setAdapter(mTagAdapter);

            mTagAdapter.onlyAddAll(extra.u_tags);

            mTagFlowLayout.setVisibility(View.VISIBLE);

            mTagFlag.setVisibility(View.VISIBLE);
            mNoTagFlag.setVisibility(View.GONE);
        }else{
            mTagFlowLayout.setVisibility(View.GONE);

            // INVISIBLE keeps the marker's space in the layout, unlike GONE.
            mTagFlag.setVisibility(View.INVISIBLE);
            mNoTagFlag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A smaller parent limit passes through unchanged, for example a 400px limit at density 2
        // stays 400px.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only the size is clamped and the mode is kept, except that an unspecified height becomes
        // at most the cap. For example, at density 2 a 700px limit becomes 520px.
        if(heightSize >= ViewUtil.dip2px(260) || heightMode == MeasureSpec.UNSPECIFIED){
            heightSize = ViewUtil.dip2px(260);
        }
        int maxHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize,
                heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.AT_MOST : heightMode);
        super.onMeasure(widthMeasureSpec, maxHeightMeasureSpec);
    }

    public void setOnPeerProfilePanelListener(PeerProfilePanelListener listener){
        mPeerProfilePanelListener = listener;
    }
}
