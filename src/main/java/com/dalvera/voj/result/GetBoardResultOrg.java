/*
 * Carries board data on top of BaseResult: a single post, a list of posts, and the images and
 * comments, each in its own field with a plain getter and setter.
 */
package com.dalvera.voj.result;

import com.dalvera.voj.type.BoardComment;
import com.dalvera.voj.type.BoardImage;
import com.dalvera.voj.type.BoardOrg;

import java.util.List;

public class GetBoardResultOrg extends BaseResult {

    // 게시물
    private BoardOrg board;

    // 리스트용 게시물
    private List<BoardOrg> boards;

    // 게시물 이미지
    private List<BoardImage> boardImages;

    // 게시물 댓글
    private List<BoardComment> boardComments;

    /**
     * Returns null unless setBoard was called, and because board and boards are separate fields,
     * setting one does not fill the other.
     */
    public BoardOrg getBoard() {
        return board;
    }

    public void setBoard(BoardOrg board) {
        this.board = board;
    }

    public List<BoardOrg> getBoards() {
        return boards;
    }

    public void setBoards(List<BoardOrg> boards) {
        this.boards = boards;
    }

    public List<BoardImage> getBoardImages() {
        return boardImages;
    }

    public void setBoardImages(List<BoardImage> boardImages) {
        this.boardImages = boardImages;
    }

    public List<BoardComment> getBoardComments() {
        return boardComments;
    }

    public void setBoardComments(List<BoardComment> boardComments) {
        this.boardComments = boardComments;
    }
}
