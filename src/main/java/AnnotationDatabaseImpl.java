/*
 * Records, as fully qualified name strings, which classes hold injection points and which of their
 * fields are injected, by filling collections that a caller of this AnnotationDatabase subclass
 * passes in. The field fill builds a two-level table: annotation name, then class name, then the
 * set of simple field names carrying that annotation. Two other fills add flat sets of names, one
 * for classes with injection points and one for bindable types, while the method and constructor
 * fills add nothing. No state is kept between calls, so they can run in any order; repeating the
 * field fill replaces each class's set with a fresh, equal one.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * Holds no fields, so every answer comes from the literals written in the fill methods, and any
 * change to an injected class's fields needs a matching edit here.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {

	/**
	 * Fills the table for two annotations, Guice Inject with two provider classes and RoboGuice
	 * InjectView with twenty fragments. The outer map belongs to the caller and is only added to.
	 * Example: if it already maps InjectView to a map holding another class, that map is reused
	 * and gains these twenty entries beside it.
	 */
	@Override
	public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet ) {

		// Both locals are reassigned for each annotation and class, so each value stays in use
		// only until the next assignment.
		String annotationClassName;
		Map<String, Set<String>> mapClassWithInjectionNameToFieldSet;

		// Keys are full annotation class names as strings, so a misspelling here adds an entry
		// without any compile error.
		annotationClassName = "com.google.inject.Inject";
		mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get( annotationClassName );
		// Get-or-create keeps any per-class map the caller already registered under this
		// annotation instead of discarding it; only a missing key creates a new map.
		if ( null == mapClassWithInjectionNameToFieldSet ) {
			mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
			mapAnnotationToMapClassWithInjectionNameToFieldSet.put( annotationClassName, mapClassWithInjectionNameToFieldSet );
		}

		Set<String> fieldNameSet;

		// A new set is needed before each class because the map stores the set itself, not a copy;
		// reusing one set would make both providers, and later classes, share one growing field
		// list.
		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "activity" );
		// put replaces any set already stored for this class name rather than merging with it, so
		// fields recorded elsewhere for the same class under Inject would be lost.
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.ioc.FragmentNavigatorProvider", fieldNameSet );
		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "activity" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.ioc.SimpleDialogControllerProvider", fieldNameSet );

		// Same get-or-create step as for Inject, run against the InjectView key, so the two
		// annotations keep separate per-class maps.
		annotationClassName = "roboguice.inject.InjectView";
		mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get( annotationClassName );
		if ( null == mapClassWithInjectionNameToFieldSet ) {
			mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
			mapAnnotationToMapClassWithInjectionNameToFieldSet.put( annotationClassName, mapClassWithInjectionNameToFieldSet );
		}

		// Field names are plain simple names with no type or view id; HashSet drops duplicates and
		// does not keep the order they are added in.
		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "mHeaderImageView" );
		fieldNameSet.add( "mGuideHuntingBtn" );
		fieldNameSet.add( "slide_menu_message_tips_dot" );
		fieldNameSet.add( "mHuntingContainerView" );
		fieldNameSet.add( "slidePanel" );
		fieldNameSet.add( "mImageMatchingAnim" );
		fieldNameSet.add( "mTitleLeftIv" );
		fieldNameSet.add( "mHelpBtn" );
		fieldNameSet.add( "mSlideMenuSettingBtn" );
		fieldNameSet.add( "mSlideMenuMediaBtn" );
		fieldNameSet.add( "mMineBtn" );
		fieldNameSet.add( "mHuntingPlayerContainerView" );
		fieldNameSet.add( "mDrawerLayout" );
		fieldNameSet.add( "title_left_message_tips" );
		fieldNameSet.add( "mMineDesTv" );
		fieldNameSet.add( "mGuideView" );
		fieldNameSet.add( "mBtnUnVideoCancle" );
		fieldNameSet.add( "mFeedBackBtn" );
		fieldNameSet.add( "mHuntingPlayerImageView" );
		fieldNameSet.add( "mBtnUnVideoCommit" );
		fieldNameSet.add( "mGuideHuntingView" );
		fieldNameSet.add( "mHuntingDesView" );
		fieldNameSet.add( "mUnVideoRl" );
		fieldNameSet.add( "mSlideMenuConversationLayout" );
		fieldNameSet.add( "mImageSideAd" );
		fieldNameSet.add( "mHuntingFlagView" );
		// Example: after this put, looking up InjectView and then this fragment's class name gives
		// a set of 26 names, including mDrawerLayout and slidePanel.
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.VideoSelectFragment", fieldNameSet );

		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "mGetPwdBtn" );
		fieldNameSet.add( "mPwdEt" );
		fieldNameSet.add( "mTitleTv" );
		fieldNameSet.add( "mRootView" );
		fieldNameSet.add( "mTitleLeftEntry" );
		fieldNameSet.add( "mTitleRightEntry" );
		fieldNameSet.add( "mPhoneEt" );
		fieldNameSet.add( "mBtnLoginPhoneView" );
		fieldNameSet.add( "mPhoneBindTipsView" );
		fieldNameSet.add( "mClearPhoneView" );
		fieldNameSet.add( "mClearVerifiView" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.BindPhoneFragment", fieldNameSet );

		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "backTv" );
		fieldNameSet.add( "mCardItemView" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.DetailFragment", fieldNameSet );

		fieldNameSet = new HashSet<String>();
		// mTitleTv also appears under several other fragments; each class has its own set, so the
		// same name under different classes never collides.
		fieldNameSet.add( "mTitleTv" );
		fieldNameSet.add( "phone_info_icon" );
		fieldNameSet.add( "tipe_h2" );
		fieldNameSet.add( "tipe_h1" );
		fieldNameSet.add( "bind_btn" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.PhoneBindInfoFragment", fieldNameSet );

		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "mTitleTv" );
		fieldNameSet.add( "mEtNick" );
		fieldNameSet.add( "mBtnClear" );
		fieldNameSet.add( "mTitleLeftEntry" );
		fieldNameSet.add( "mTitleRightEntry" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.ProfileNickEditFragment", fieldNameSet );

		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "mCancel" );
		fieldNameSet.add( "mImageCropView" );
		fieldNameSet.add( "mCommit" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.CropFragment", fieldNameSet );

		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "mGuideTopView" );
		fieldNameSet.add( "mViewUploadingShade" );
		fieldNameSet.add( "mViewRecordProgress" );
		fieldNameSet.add( "mVideoChooseCommit" );
		fieldNameSet.add( "mImageVideoThumbnail" );
		fieldNameSet.add( "mVideoChooseCancel" );
		fieldNameSet.add( "mImageCardVideoThumbnail" );
		fieldNameSet.add( "mRootPlayVideo" );
		fieldNameSet.add( "mTextNameSex" );
		fieldNameSet.add( "mGuideView" );
		fieldNameSet.add( "mVideoChooseRl" );
		fieldNameSet.add( "mGuideCardAllView" );
		fieldNameSet.add( "mNoFaceTv" );
		fieldNameSet.add( "shoulianPk" );
		fieldNameSet.add( "mGuideBottomView" );
		fieldNameSet.add( "mTextAgeConstellation" );
		fieldNameSet.add( "dayanPk" );
		fieldNameSet.add( "mFaceActionTv" );
		fieldNameSet.add( "mViewRecordRenderer" );
		fieldNameSet.add( "duibiduPk" );
		fieldNameSet.add( "pinghuaPk" );
		fieldNameSet.add( "mIBtnCenter" );
		fieldNameSet.add( "xiabaPk" );
		fieldNameSet.add( "mLayoutVideoUpload" );
		fieldNameSet.add( "mRootView" );
		fieldNameSet.add( "mBtnShowStickerPanel" );
		fieldNameSet.add( "meibaPk" );
		fieldNameSet.add( "mStickerPanel" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.RecordVideoFragment", fieldNameSet );

		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "mEmptyView" );
		fieldNameSet.add( "mVideoCountTv" );
		fieldNameSet.add( "mLoadingTv" );
		fieldNameSet.add( "mShareVideoView" );
		fieldNameSet.add( "mRetryBtn" );
		fieldNameSet.add( "viewPager" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.VideoManagerFragment", fieldNameSet );

		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "mTitleTv" );
		fieldNameSet.add( "mSelectTv" );
		fieldNameSet.add( "mTitleLeftEntry" );
		fieldNameSet.add( "mTagFlowLayout" );
		fieldNameSet.add( "mTagFlowSelectLayout" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.TagSelectFragment", fieldNameSet );

		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "mBtnShowExpressionPanel" );
		fieldNameSet.add( "rlBottomDrag" );
		fieldNameSet.add( "mTopTipsView" );
		fieldNameSet.add( "mWebView" );
		fieldNameSet.add( "mMakeupView" );
		fieldNameSet.add( "mTextWaitingOnline" );
		fieldNameSet.add( "mTextWaitingThirdline" );
		fieldNameSet.add( "mImageMatchingAnim" );
		fieldNameSet.add( "mHorizontalProgressBarToCenter" );
		fieldNameSet.add( "mImageStopAutoMatching" );
		fieldNameSet.add( "mSmallVideoLayout" );
		fieldNameSet.add( "mCloseBtn" );
		fieldNameSet.add( "mCenterView" );
		fieldNameSet.add( "mLayoutTacitGame" );
		fieldNameSet.add( "mShowDetailBtn" );
		fieldNameSet.add( "mSwitchCameraView" );
		fieldNameSet.add( "mBigVideoLayout" );
		fieldNameSet.add( "mTacitAnswerView" );
		fieldNameSet.add( "mTextTipTacit" );
		fieldNameSet.add( "mTransmitPicView" );
		fieldNameSet.add( "mTransmitPicStatusTipText" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.LiveFragment", fieldNameSet );

		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "mTitleTv" );
		fieldNameSet.add( "mEtNick" );
		fieldNameSet.add( "mFemaleIv" );
		fieldNameSet.add( "mMaleIv" );
		fieldNameSet.add( "mTitleLeftEntry" );
		fieldNameSet.add( "mTitleRightEntry" );
		fieldNameSet.add( "mBtnEnterView" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.ProfileLoginEditFragment", fieldNameSet );

		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "mTitleTv" );
		fieldNameSet.add( "mTitleLeftEntry" );
		fieldNameSet.add( "mTagAddEt" );
		fieldNameSet.add( "mTagAddCommitBtn" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.ProfileTagEditFragment", fieldNameSet );

		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "mTitleTv" );
		fieldNameSet.add( "item_content_layout" );
		fieldNameSet.add( "right_entry_txt" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.FilterUserFragment", fieldNameSet );

		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "mTitleTv" );
		fieldNameSet.add( "mSoundSettingTv" );
		fieldNameSet.add( "mSoundSettingView" );
		fieldNameSet.add( "mVersionUpdateReddot" );
		fieldNameSet.add( "mBindingPhoneView" );
		fieldNameSet.add( "mBindingPhoneState" );
		fieldNameSet.add( "mVersionUpdateIv" );
		fieldNameSet.add( "mMainView" );
		fieldNameSet.add( "mTitleLeftEntry" );
		fieldNameSet.add( "mTvVerUpdate" );
		fieldNameSet.add( "mRlVerUpdate" );
		fieldNameSet.add( "mQuitBtn" );
		fieldNameSet.add( "mMask" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.SettingFragment", fieldNameSet );

		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "mTitleTv" );
		fieldNameSet.add( "mLeftTv" );
		fieldNameSet.add( "mRightTv" );
		fieldNameSet.add( "mWebView" );
		fieldNameSet.add( "mTitleView" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.WebViewFragment", fieldNameSet );

		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "mBtnChangEnv" );
		fieldNameSet.add( "mProtocolView" );
		fieldNameSet.add( "mLoginPhoneBtn" );
		fieldNameSet.add( "mLoginWeixinBtn" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.LoginFragment", fieldNameSet );

		fieldNameSet = new HashSet<String>();
		// A set with one entry still needs its own HashSet, as every class key maps to a set
		// rather than to a single name.
		fieldNameSet.add( "mWebView" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.GuideFragment", fieldNameSet );

		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "mTextShareLineFour" );
		fieldNameSet.add( "mTextShareLineOne" );
		fieldNameSet.add( "mLayoutShareReally" );
		fieldNameSet.add( "mImageUserPhotoReally" );
		fieldNameSet.add( "mTextShareLineFourReally" );
		fieldNameSet.add( "mTextShareLineThree" );
		fieldNameSet.add( "mTextShareLineThreeReally" );
		fieldNameSet.add( "mTextShareLineOneReally" );
		fieldNameSet.add( "mTextShareLineTwo" );
		fieldNameSet.add( "mTextShareLineTwoReally" );
		fieldNameSet.add( "mImageUserPhoto" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.ShareFragment", fieldNameSet );

		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "mTitleTv" );
		fieldNameSet.add( "mTagTv" );
		fieldNameSet.add( "mTitleLeftTextView" );
		fieldNameSet.add( "mTitleRightEntry" );
		fieldNameSet.add( "mTagRl" );
		fieldNameSet.add( "mBirRl" );
		fieldNameSet.add( "mEtNick" );
		fieldNameSet.add( "mSexRl" );
		fieldNameSet.add( "mBirTv" );
		fieldNameSet.add( "mMainView" );
		fieldNameSet.add( "mMiuIDTv" );
		fieldNameSet.add( "mTitleLeftEntry" );
		fieldNameSet.add( "mSexTv" );
		fieldNameSet.add( "mNickRl" );
		fieldNameSet.add( "mMask" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.ProfileEditFragment", fieldNameSet );

		fieldNameSet = new HashSet<String>();
		fieldNameSet.add( "mInvitationImageView" );
		fieldNameSet.add( "mFinishBtn" );
		fieldNameSet.add( "mShareLL" );
		fieldNameSet.add( "mWxBtn" );
		fieldNameSet.add( "mCircleBtn" );
		mapClassWithInjectionNameToFieldSet.put( "com.welnora.beautify.fragment.InvitationFragment", fieldNameSet );

	}

	/**
	 * Leaves the caller's map untouched, so no method under any annotation is recorded by this
	 * class.
	 */
	@Override
	public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet ) {

	}

	/**
	 * Leaves the caller's map untouched as well, so no constructor is recorded here.
	 */
	@Override
	public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet ) {

	}

	/**
	 * Adds 33 class names to the caller's set. All 22 classes keyed in the field table appear,
	 * plus 11 activities that have no field entry there, so this set is a superset of those keys
	 * and cannot be rebuilt from the field table alone.
	 */
	@Override
	public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet) {
		// Order of these adds carries no meaning, since the target is a HashSet and a repeated
		// name would only be stored once.
		classesContainingInjectionPointsSet.add("com.welnora.beautify.activity.WebViewActivity");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.activity.SplashActivity");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.DetailFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.activity.MainActivity");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.RecordVideoFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.VideoManagerFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.TagSelectFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.LiveFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.ProfileLoginEditFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.FilterUserFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.SettingFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.WebViewFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.activity.SettingActivity");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.LoginFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.ShareFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.ProfileEditFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.InvitationFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.VideoSelectFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.ioc.FragmentNavigatorProvider");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.BindPhoneFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.PhoneBindInfoFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.ProfileNickEditFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.CropFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.ProfileTagEditFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.activity.RecordVideoActivity");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.activity.DetailActivity");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.fragment.GuideFragment");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.activity.ProfileActivity");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.activity.CropActivity");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.ioc.SimpleDialogControllerProvider");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.activity.InviteActivity");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.activity.LoginActivity");
		classesContainingInjectionPointsSet.add("com.welnora.beautify.activity.ShareActivity");
	}

	/**
	 * Adds the names of types listed as bindable: framework widgets, support and library views,
	 * the application's own view classes and android.app.Activity. As with the other fills, the
	 * set is the caller's and is only added to.
	 */
	@Override
	public void fillBindableClasses(HashSet<String> injectedClasses) {
		injectedClasses.add("com.rockerhieu.emojicon.EmojiconEditText");
		injectedClasses.add("android.widget.ImageButton");
		injectedClasses.add("com.tagflow.library.FlowTagLayout");
		injectedClasses.add("android.widget.LinearLayout");
		injectedClasses.add("org.webrtc.SurfaceViewRenderer");
		injectedClasses.add("com.welnora.beautify.view.VideoManLoopViewPager");
		injectedClasses.add("android.widget.ImageView");
		injectedClasses.add("com.welnora.beautify.view.RoundProgressBar");
		injectedClasses.add("com.welnora.beautify.view.CardSlidePanel");
		injectedClasses.add("com.welnora.beautify.view.TacitAnswerView");
		injectedClasses.add("com.welnora.beautify.view.StickerPanel");
		injectedClasses.add("com.welnora.beautify.view.CardItemView");
		injectedClasses.add("com.welnora.beautify.view.CropImageView");
		injectedClasses.add("com.welnora.beautify.view.AvatarView");
		// Broad base types such as View and ViewGroup are listed beside their subclasses, because
		// entries are plain strings and one name does not stand for its subclasses.
		injectedClasses.add("android.view.View");
		injectedClasses.add("android.widget.Button");
		injectedClasses.add("com.rockerhieu.emojicon.EmojiconTextView");
		injectedClasses.add("android.webkit.WebView");
		injectedClasses.add("com.welnora.beautify.view.StatusTipText");
		injectedClasses.add("android.support.v4.widget.DrawerLayout");
		injectedClasses.add("com.welnora.beautify.view.TopRoundRectangle");
		injectedClasses.add("com.welnora.beautify.view.HorizontalMiddleProgressBar");
		injectedClasses.add("com.mirovio.lib.view.AsyncImageView");
		injectedClasses.add("android.view.ViewGroup");
		injectedClasses.add("android.widget.TextView");
		injectedClasses.add("android.widget.RelativeLayout");
		injectedClasses.add("android.app.Activity");
		injectedClasses.add("android.widget.EditText");
		injectedClasses.add("android.widget.NumberPicker");
		// The two FragmentManager names depend on FragmentUtil's flags read at call time: with
		// both true, 31 names are added; with both false, only the 29 listed above.
		if (FragmentUtil.hasNative)
			injectedClasses.add("android.app.FragmentManager");
		if (FragmentUtil.hasSupport)
			injectedClasses.add("android.support.v4.app.FragmentManager");
	}

}
