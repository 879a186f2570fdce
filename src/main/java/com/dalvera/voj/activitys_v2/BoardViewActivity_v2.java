/*
 * Shows one board post with its images, like state, optional banner and comments, and lets the
 * user like, edit or delete the post and add, reply to, edit or delete comments. onCreate reads
 * the post seq and banner values from the launching Intent, builds the views, then getBoard
 * fetches the post; getBoardListener fills a list header and the comment list. Each comment
 * request's success listener sets reflashComment and addCommentSeq and calls getBoard again, so
 * the reload rebuilds only the comments and scrolls to the affected one. The isEidt flag,
 * replyParentSeq and modifyCommentSeq are shared by the input bar handlers and decide what the
 * send button sends. Deleting the post, or an edit screen returning reload, ends this screen with
 * a reload result for the caller.
 */
package com.dalvera.voj.activitys_v2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;
import com.dalvera.voj.R;
import com.dalvera.voj.adapter.BoardCommentAdapter;
import com.dalvera.voj.api.CustomActionbar;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.param.GetBoardParam;
import com.dalvera.voj.param.SetBoardCommentParam;
import com.dalvera.voj.param.SetBoardLikeParam;
import com.dalvera.voj.param.SetBoardParam;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.result.GetBoardResult;
import com.dalvera.voj.result.SetBoardCommentResult;
import com.dalvera.voj.result.SetBoardLikeResult;
import com.dalvera.voj.result.SetBoardResultOrg;
import com.dalvera.voj.type.Board;
import com.dalvera.voj.type.BoardComment;
import com.dalvera.voj.type.BoardImage;
import com.dalvera.voj.util.JAlertConfirm;
import com.dalvera.voj.util.JAlertDialog;
import com.dalvera.voj.util.JUtil;
import com.dalvera.voj.widget.NetworkFitImageView;
import com.dalvera.volley.VolleyJsonHelper;
import com.dalvera.volley.VolleyJsonHelper.VolleyJsonHelperListener;
import com.dalvera.volley.VolleyQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity and TAG fields used throughout are not declared here, so they come from
 * BaseActivity_v2 or one of its parents.
 */
public class BoardViewActivity_v2 extends BaseActivity_v2 {

    private static final int REQUEST_CODE_ADD_COMMENT = 1004;
    private static final int REQUEST_CODE_EDIT = 1005;

    /**
     * Post id from the "boardSeq" extra; it is 0 when the extra is missing, and then getBoard
     * sends no request.
     */
    private int seq;
    private Button buttonAddComment;
    private EditText editTextComment;
    private TextView tvNoti, tvTitle, tvNickName, tvDate, tvCount, tvEdit, tvDelete, tvContexts, tvLike, tvCommentCount;
    private LinearLayout linearEditBox;
    private FrameLayout layoutReply, fmBannerBox, frameLikeBox;
    private TextView textViewReplyNickname;
    private TextView textViewModify;
    private TextView textViewCancel;
    private CustomActionbar customActionbar;
    private ListView listViewComment;
    private BoardCommentAdapter boardCommentAdapter;
    private List<BoardComment> boardComments;
    private View header;
    /**
     * Parent seq sent with a new comment. The reply listener sets it from the tapped comment, and
     * cancel and every successful comment request reset it to 0.
     */
    private int replyParentSeq;
    /**
     * When true, getBoardListener leaves the post header as it is and only rebuilds the comment
     * list. The comment success listeners and the add-comment result set it.
     */
    private boolean reflashComment;
    /**
     * Seq of the comment to scroll to after the next reload; 0 means no scroll. For example, if it
     * is 57 and the comment with seq 57 is at index 2, the list scrolls to position 3.
     */
    private long addCommentSeq = 0;
    /**
     * Target of editComment; it is only read while isEidt is true, so a stale value left by cancel
     * is never sent.
     */
    private long modifyCommentSeq = 0;
    /**
     * Picks editComment over addComment when send is pressed. moveToBoardCommentEdit sets it; a
     * reply tap, cancel and a successful add or edit clear it.
     */
    boolean isEidt = false;
    private NetworkImageView ivBanner;
    private ImageView ivLike;
    /**
     * Banner image path and link from the Intent; the banner box is shown only when the image path
     * is non-empty.
     */
    private String bannerImgUrl, bannerLinkUrl;
    private LinearLayout layoutImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_board_view);
        Log.d(TAG, "BoardViewActivity_v2");
        customActionbar = new CustomActionbar(activity);
        customActionbar.setTitle(getString(R.string.title_activity_board));
        // Both banner extras may be null; the banner and openWeb code test them with
        // TextUtils.isEmpty before use.
        seq = getIntent().getIntExtra("boardSeq", 0);
        bannerImgUrl = getIntent().getStringExtra("bannerImgUrl");
        bannerLinkUrl = getIntent().getStringExtra("bannerLinkUrl");
        // The views must exist before getBoard, because its listener writes into the header views
        // and the adapter's list.
        initViewController();
        getBoard();
    }

    void initViewController() {
        // The adapter keeps this same list instance. Later loads clear and refill it in place and
        // then call notifyDataSetChanged, so the adapter never has to be replaced.
        boardComments = new ArrayList<>();
        listViewComment = findViewById(R.id.listViewComment);
        boardCommentAdapter = new BoardCommentAdapter(this, boardComments, commentReplyClcickListener);
        // The header is added before setAdapter and takes list position 0, so the comment at index
        // i sits at list position i + 1.
        header = getLayoutInflater().inflate(R.layout.header_board_view, null, false);
        listViewComment.addHeaderView(header);
        listViewComment.setAdapter(boardCommentAdapter);

        tvNoti = header.findViewById(R.id.tvNoti);
        tvTitle = header.findViewById(R.id.tvTitle);
        tvNickName = header.findViewById(R.id.tvNickName);
        tvDate = header.findViewById(R.id.tvDate);
        tvCount = header.findViewById(R.id.tvCount);
        linearEditBox = header.findViewById(R.id.linearEditBox);
        tvEdit = header.findViewById(R.id.tvEdit);
        tvDelete = header.findViewById(R.id.tvDelete);
        tvContexts = header.findViewById(R.id.tvContexts);
        tvTitle = header.findViewById(R.id.tvTitle);
        tvLike = header.findViewById(R.id.tvLike);
        fmBannerBox = header.findViewById(R.id.fmBannerBox);
        ivBanner = header.findViewById(R.id.ivBanner);
        frameLikeBox = header.findViewById(R.id.frameLikeBox);
        ivLike = header.findViewById(R.id.ivLike);
        tvCommentCount = header.findViewById(R.id.tvCommentCount);
        layoutImages = header.findViewById(R.id.layoutImages);

        // The server decides whether a tap turns the like on or off; setBoardLikeListener updates
        // the icon and count from its reply.
        frameLikeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boardLike();
            }
        });

        // The edit screen is started for REQUEST_CODE_EDIT, and onActivityResult handles its
        // reply.
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToBoardWriteEdit();
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes sends REMOVE_BOARD with the user uid and post seq, and removeBoardListener
                // then closes the screen. Cancel does nothing.
                new JAlertConfirm(activity, getString(R.string.confirm_remove)) {
                    @Override
                    public void onYes() {
                        SetBoardParam param = new SetBoardParam();
                        param.setUserUid(RegisterPreference_v2.getUid(activity));
                        param.setSeq(seq);

                        new VolleyJsonHelper<SetBoardParam, SetBoardResultOrg>((FragmentActivity) activity).request(UrlDefine.REMOVE_BOARD, param, SetBoardResultOrg.class, removeBoardListener, true, true, true);
                    }

                    @Override
                    public void onCancel() {

                    }
                };
            }
        });

        // These input bar views are in the activity layout, not in the header, so they are looked
        // up on the activity.
        layoutReply = findViewById(R.id.layoutReply);
        textViewReplyNickname = findViewById(R.id.textViewReplyNickname);
        textViewModify = findViewById(R.id.textViewModify);
        textViewCancel = findViewById(R.id.textViewCancel);
        editTextComment = findViewById(R.id.editTextComment);

        buttonAddComment = findViewById(R.id.buttonAddComment);
        buttonAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves both modes: with isEidt set it updates modifyCommentSeq,
                // otherwise it posts a new comment or reply under replyParentSeq.
                if (isEidt) {
                    editComment();
                } else {
                    addComment();
                }

            }
        });
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides the keyboard, leaves reply and edit mode, hides the reply bar and
                // clears the typed text, so the next send posts a plain comment.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextComment.getWindowToken(), 0);
                replyParentSeq = 0;
                isEidt = false;
                layoutReply.setVisibility(View.GONE);
                editTextComment.setText("");
            }
        });
    }

    /**
     * Expects the clicked view's tag to be an Integer index into boardComments, not a ListView
     * position, so no header offset is subtracted. The reply parent is taken from the tapped
     * comment's getParentSeq, not from its own seq.
     */
    View.OnClickListener commentReplyClcickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            textViewReplyNickname.setVisibility(View.VISIBLE);
            textViewModify.setVisibility(View.GONE);

            int position = (Integer) view.getTag();
            BoardComment boardComment = boardComments.get(position);
            replyParentSeq = (int) boardComment.getParentSeq();
            textViewReplyNickname.setText(boardComment.getNickname());
            isEidt = false;
            layoutReply.setVisibility(View.VISIBLE);
        }
    };

    void getBoard() {
        // Without a positive seq nothing is requested and the header keeps its layout defaults.
        if (seq > 0) {
            GetBoardParam param = new GetBoardParam();
            param.setSeq(seq);
            param.setReadAccess(true);
            param.setUid(RegisterPreference_v2.getUid(activity));
            new VolleyJsonHelper<GetBoardParam, GetBoardResult>(BoardViewActivity_v2.this).request(UrlDefine.GET_BOARD, param, GetBoardResult.class, getBoardListener, true, true, true);
        }
    }

    /**
     * Sends the post seq and user uid to BOARD_GOOD; the server reply carries the new state and
     * count.
     */
    void boardLike() {
        SetBoardLikeParam param = new SetBoardLikeParam();
        param.setBoardSeq(seq);
        param.setUid(RegisterPreference_v2.getUid(activity));
        new VolleyJsonHelper<SetBoardLikeParam, SetBoardLikeResult>(BoardViewActivity_v2.this).request(UrlDefine.BOARD_GOOD, param, SetBoardLikeResult.class, setBoardLikeListener, true, true, true);
    }

    /**
     * Handles both the first load and every comment reload; reflashComment decides whether the
     * header is rebuilt, while the comment list is rebuilt every time.
     */
    private VolleyJsonHelperListener<GetBoardParam, GetBoardResult> getBoardListener = new VolleyJsonHelperListener<GetBoardParam, GetBoardResult>() {
        @Override
        public void onSuccess(GetBoardParam param, GetBoardResult result) {
            // After a comment change only the comment list is refreshed
            if (!reflashComment) {
                Board board = result.getBoard();
                // The edit and delete links appear only when the server grants write permission
                // for this user.
                if (board.isWriteAuthAvailable()) {
                    linearEditBox.setVisibility(View.VISIBLE);
                } else {
                    linearEditBox.setVisibility(View.GONE);
                }
                // The category tag is written only when the notice flag is "N"; otherwise tvNoti
                // keeps its layout text.
                if (board.getNotice().equals("N")) {
                    tvNoti.setText("[" + board.getCategory() + "]");
                }
                tvTitle.setText(board.getTitle());
                tvDate.setText(board.getCreateDateText());
                tvNickName.setText(board.getNickname());
                tvContexts.setText(board.getContents());
                tvCount.setText("" + board.getReadCount());
                // A "Y" my-good flag shows the filled icon with the good count; any other value
                // shows the empty icon and a fixed label instead of a number.
                if (board.getMyGood().equals("Y")) {
                    ivLike.setImageResource(R.drawable.free_07);
                    tvLike.setText("" + result.getBoard().getGoodCount());
                } else {
                    ivLike.setImageResource(R.drawable.free_06);
                    tvLike.setText(" 좋아요");
                }
                if (result.getBoardImages() != null && result.getBoardImages().size() > 0) {
                    // Old image views are removed first, so a repeated full load does not
                    // duplicate images.
                    layoutImages.removeAllViews();
                    for (BoardImage bi : result.getBoardImages()) {
                        // The suffix test is case-sensitive: a ".GIF" file goes to the
                        // static-image branch.
                        if (bi.getFileUrl().endsWith(".gif")) {

                            ImageView gifView = new ImageView(activity);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            gifView.setAdjustViewBounds(true);
                            gifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            params.bottomMargin = JUtil.getDpiToPixel(activity, 10);
                            gifView.setLayoutParams(params);

                            // Glide plays the GIF from the full file URL, shows a 10% size
                            // thumbnail while loading, and shows the default board image until
                            // then.
                            Glide.with(activity)
                                    .asGif()
                                    .load(UrlDefine.DATA_SERVER + bi.getFileUrl())
                                    .thumbnail(0.1f)
                                    .placeholder(R.drawable.board_default_image)
                                    .fitCenter()
                                    .into(gifView);

                            // The URL is copied into a final local so the anonymous click listener
                            // can capture it; a tap hands it to any app that can view it.
                            final String url = UrlDefine.DATA_SERVER + bi.getFileUrl();
                            gifView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent viewIntent =
                                            new Intent(Intent.ACTION_VIEW);
                                    viewIntent.setData(Uri.parse(url));
                                    // The VIEW intent is started with FLAG_ACTIVITY_NEW_TASK, so
                                    // the viewer runs in its own task.
                                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(viewIntent);
                                }
                            });
                            layoutImages.addView(gifView);

                        } else {
                            // Non-GIF images show the thumbnail URL through the Volley image
                            // loader, but a tap opens the full file URL.
                            NetworkFitImageView imageView = new NetworkFitImageView(activity);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.bottomMargin = JUtil.getDpiToPixel(activity, 10);
                            imageView.setLayoutParams(params);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setImageUrl(UrlDefine.DATA_SERVER + bi.getThumbUrl(), VolleyQueue.getImageLoader());
                            imageView.setDefaultImageResId(R.drawable.board_default_image);

                            final String url = UrlDefine.DATA_SERVER + bi.getFileUrl();
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent viewIntent =
                                            new Intent(Intent.ACTION_VIEW);
                                    viewIntent.setData(Uri.parse(url));
                                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(viewIntent);
                                }
                            });
                            layoutImages.addView(imageView);
                        }
                    }
                    layoutImages.setVisibility(View.VISIBLE);
                } else {
                    layoutImages.setVisibility(View.GONE);
                }

                // The banner image comes from a host built by UrlDefine.host joined to the path
                // from the Intent; a tap goes to openWeb, which ignores an empty link.
                if (!TextUtils.isEmpty(bannerImgUrl)) {
                    fmBannerBox.setVisibility(View.VISIBLE);
                    ivBanner.setImageUrl(UrlDefine.host("http://pms.example") + "/" + bannerImgUrl, VolleyQueue.getImageLoader());
                    ivBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openWeb(bannerLinkUrl);
                        }
                    });
                } else {
                    fmBannerBox.setVisibility(View.GONE);
                }
            }

            if (result.getBoardComments() != null) {
                // The count label is a fixed prefix followed by the list size, so it always
                // matches the rebuilt list.
                tvCommentCount.setText("댓글 " + result.getBoardComments().size());
                boardComments.clear();
                boardComments.addAll(result.getBoardComments());
                boardCommentAdapter.notifyDataSetChanged();
                // Searches the rebuilt list for the seq saved by the last comment request; if no
                // comment matches, the list keeps its position.
                if (addCommentSeq > 0) {
                    int size = boardComments.size();
                    for (int i = 0; i < size; i++) {
                        if (addCommentSeq == boardComments.get(i).getSeq()) {
                            // +1 skips the list header
                            listViewComment.smoothScrollToPosition(i + 1);
                            // Stops at the first match; nothing follows in this method, so the
                            // return only ends the search.
                            return;
                        }
                    }
                }

            } else {
                // A null comment list from the server is shown as an empty list with a count of
                // zero.
                boardComments.clear();
                boardCommentAdapter.notifyDataSetChanged();
                tvCommentCount.setText("댓글 " + 0);

            }


        }

        @Override
        public void onMessage(GetBoardParam param, GetBoardResult result) {

        }

        @Override
        public void onError(GetBoardParam param, VolleyError error) {
            // Any load error shows a dialog whose yes button closes the screen, since there is no
            // post to show.
            new JAlertConfirm(activity, "Network Error!!", false) {
                @Override
                public void onYes() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            };
        }
    };

    private VolleyJsonHelperListener<SetBoardLikeParam, SetBoardLikeResult> setBoardLikeListener = new VolleyJsonHelperListener<SetBoardLikeParam, SetBoardLikeResult>() {

        @Override
        public void onSuccess(SetBoardLikeParam param, SetBoardLikeResult result) {
            // Only the state "Y" counts as liked; any other state shows the empty icon and the
            // fixed label.
            if (result.getState().equals("Y")) {
                ivLike.setImageResource(R.drawable.free_07);
                tvLike.setText("" + result.getCount());
            } else {
                ivLike.setImageResource(R.drawable.free_06);
                tvLike.setText(" 좋아요");
            }
        }

        @Override
        public void onMessage(SetBoardLikeParam param, SetBoardLikeResult result) {

        }

        @Override
        public void onError(SetBoardLikeParam param, VolleyError error) {

        }
    };

    /**
     * Puts the input bar in edit mode for one comment: it shows the edit label, stores the seq,
     * fills in the current text and sets the box to 40 dp high. The nickname view is hidden while
     * in this mode.
     */
    public void moveToBoardCommentEdit(int commentSeq, String contents) {
        textViewReplyNickname.setVisibility(View.GONE);
        textViewModify.setVisibility(View.VISIBLE);
        modifyCommentSeq = commentSeq;
        isEidt = true;
        textViewReplyNickname.setText("수정");
        layoutReply.setVisibility(View.VISIBLE);
        editTextComment.setText(contents);
        editTextComment.getLayoutParams().height = JUtil.getDpiToPixel(activity, 40);
        editTextComment.requestLayout();
    }

    private void editComment() {
        // Empty text is refused with a message and no request is sent.
        if (TextUtils.isEmpty(editTextComment.getText().toString())) {

            JAlertDialog.showMessage(activity, getString(R.string.please_input_comment));

        } else {
            // The input box is set back to 40 dp before sending, the same as in addComment.
            editTextComment.getLayoutParams().height = JUtil.getDpiToPixel(activity, 40);
            editTextComment.requestLayout();

            SetBoardCommentParam param = new SetBoardCommentParam();
            param.setUserUid(RegisterPreference_v2.getUid(activity));
            param.setCommentSeq(modifyCommentSeq);
            param.setContents(editTextComment.getText().toString());
            // Uses addBoardCommentListener, so a successful edit resets the bar, reloads comments
            // and scrolls to the insert seq in the reply, just like an add.
            new VolleyJsonHelper<SetBoardCommentParam, SetBoardCommentResult>(BoardViewActivity_v2.this)
                    .request(UrlDefine.UPDATE_BOARD_COMMNET, param, SetBoardCommentResult.class, addBoardCommentListener, true, true, true);
        }
    }
    /**
     * Asks for confirmation first; yes sends REMOVE_BOARD_COMMENT with the user uid and comment
     * seq, and cancel does nothing.
     */
    public void deleteComment(final int commentSeq) {
        new JAlertConfirm(BoardViewActivity_v2.this, getString(R.string.confirm_remove)) {
            @Override
            public void onYes() {
                SetBoardCommentParam param = new SetBoardCommentParam();
                param.setUserUid(RegisterPreference_v2.getUid(activity));
                param.setSeq(commentSeq);

                new VolleyJsonHelper<SetBoardCommentParam, SetBoardCommentResult>((FragmentActivity) activity).request(UrlDefine.REMOVE_BOARD_COMMENT, param, SetBoardCommentResult.class, setBoardCommentListener, true, true, true);
            }

            @Override
            public void onCancel() {

            }
        };
    }

    /**
     * Used only by comment deletion. It reloads the comments but, unlike addBoardCommentListener,
     * leaves the input bar and its text as they are.
     */
    private VolleyJsonHelperListener<SetBoardCommentParam, SetBoardCommentResult> setBoardCommentListener = new VolleyJsonHelperListener<SetBoardCommentParam, SetBoardCommentResult>() {

        @Override
        public void onSuccess(SetBoardCommentParam param, SetBoardCommentResult result) {
            // The insert seq from the delete reply becomes the scroll target; if no comment in the
            // reloaded list has that seq, no scroll happens.
            addCommentSeq = (int) result.getInsertSeq();
            reflashComment = true;
            getBoard();
            replyParentSeq = 0;
        }

        @Override
        public void onMessage(SetBoardCommentParam param, SetBoardCommentResult result) {

        }

        @Override
        public void onError(SetBoardCommentParam param, VolleyError error) {

        }
    };


    void moveToBoardWriteEdit(){
        Intent intent = new Intent(this, BoardWriteActivity_v2.class);
        // The write screen gets the post seq under the "seq" key so it can load the post for
        // editing.
        intent.putExtra("seq", seq);
        startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    void openWeb(String linkUrl){
        // A null or empty link does nothing, so a banner without a link stays inert.
        if (!TextUtils.isEmpty(linkUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
            activity.startActivity(intent);
        }
    }
    private VolleyJsonHelperListener<SetBoardParam, SetBoardResultOrg> removeBoardListener = new VolleyJsonHelperListener<SetBoardParam, SetBoardResultOrg>() {
        @Override
        public void onSuccess(SetBoardParam param, SetBoardResultOrg result) {
            // Failures and messages are ignored, so the screen stays open unless removal succeeds.
            finishAndListReload();
        }

        @Override
        public void onMessage(SetBoardParam param, SetBoardResultOrg result) {

        }

        @Override
        public void onError(SetBoardParam param, VolleyError error) {

        }
    };

    private void finishAndListReload() {
        // Reuses the launching Intent as the result data, with reload set to true, so the caller
        // can tell that its list needs refreshing.
        Intent intent = getIntent();
        intent.putExtra("reload", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void addComment() {
        // A user without a nickname cannot comment; yes opens the profile screen, and the typed
        // text is kept for a later send.
        if(TextUtils.isEmpty(RegisterPreference_v2.getNickname(activity))){
            new JAlertConfirm(activity, getString(R.string.confirm_set_nickname)){
                @Override
                public void onYes() {
                    Intent intent = new Intent(activity, ProfileSingleActivity_v2.class);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            };
        }else {
            String contexts = editTextComment.getText().toString();
            // Empty text is refused with a message and no request is sent.
            if (TextUtils.isEmpty(contexts)) {
                JAlertDialog.showMessage(activity, getString(R.string.please_input_comment));
            } else {
                editTextComment.getLayoutParams().height = JUtil.getDpiToPixel(activity, 40);
                editTextComment.requestLayout();

                SetBoardCommentParam param = new SetBoardCommentParam();
                param.setUserUid(RegisterPreference_v2.getUid(activity));
                param.setBoardSeq(seq);
                param.setContents(contexts);
                // A reply chosen through the reply listener sends its parent seq here; a plain
                // comment sends 0.
                param.setParentSeq(replyParentSeq);
                new VolleyJsonHelper<SetBoardCommentParam, SetBoardCommentResult>(BoardViewActivity_v2.this)
                        .request(UrlDefine.SET_BOARD_COMMENT, param, SetBoardCommentResult.class, addBoardCommentListener, true, true, true);
            }
        }
    }

    private VolleyJsonHelperListener<SetBoardCommentParam, SetBoardCommentResult> addBoardCommentListener = new VolleyJsonHelperListener<SetBoardCommentParam, SetBoardCommentResult>() {

        @Override
        public void onSuccess(SetBoardCommentParam param, SetBoardCommentResult result) {
            // The new comment's seq becomes the scroll target for the reload that follows.
            addCommentSeq = result.getInsertSeq();
            isEidt = false;
            // This must be set before getBoard so that the asynchronous reply rebuilds only the
            // comments and leaves the header alone.
            reflashComment = true;
            getBoard();
            replyParentSeq = 0;
            // The bar is hidden, the text cleared and the keyboard dismissed while the reload is
            // still in flight.
            layoutReply.setVisibility(View.GONE);
            editTextComment.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editTextComment.getWindowToken(), 0);
        }

        @Override
        public void onMessage(SetBoardCommentParam param, SetBoardCommentResult result) {

        }

        @Override
        public void onError(SetBoardCommentParam param, VolleyError error) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // This result expects data carrying an insertSeq extra; it reloads only the comments
            // and scrolls to that seq.
            if (requestCode == REQUEST_CODE_ADD_COMMENT) {
                Log.e("kim", "REQUEST_CODE_ADD_COMMENT");
                reflashComment = true;
                replyParentSeq = 0;
                addCommentSeq = data.getIntExtra("insertSeq", 0);
                getBoard();
            } else if (requestCode == REQUEST_CODE_EDIT) {
                // The post screen closes only if the edit screen asked for a reload; otherwise
                // this screen stays as it was.
                boolean chgReload = data.getBooleanExtra("reload", false);
                if (chgReload) {
                    finishAndListReload();
                }
            }
        }

    }
}
