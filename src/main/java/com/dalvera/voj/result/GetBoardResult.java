package com.dalvera.voj.result;

import com.dalvera.voj.type.Board;
import com.dalvera.voj.type.BoardComment;
import com.dalvera.voj.type.BoardImage;

import java.util.List;

/**
 * Carries either the post list or one post with its images and comments; the rest stay null.
 */
public class GetBoardResult extends BaseResult {
    // 게시물
    private Board board;
    // 리스트용 게시물
    private List<Board> boards;
    // 게시물 이미지
    private List<BoardImage> boardImages;
    // 게시물 댓글
    private List<BoardComment> boardComments;

    public Board getBoard() {
        return board;
    }

    public List<Board> getBoards() {
        return boards;
    }

    public List<BoardImage> getBoardImages() {
        return boardImages;
    }

    public List<BoardComment> getBoardComments() {
        return boardComments;
    }
}
