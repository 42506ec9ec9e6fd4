package com.callalin.arose.korgoogle;

import android.content.Context;
import android.util.Log;

/**
 * Wrapper that holds at most one VideoViewDialog and forwards calls to it. Every call is ignored
 * when no dialog exists.
 */
public class VideoViewBridge {

    // 소속된 다이얼로그
    private VideoViewDialog _viewDialog = null;

    // ----------------------------------------------------------------------------------------------
    // 다이얼로그 생성
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    public void CreateDlg(Context context, String path, boolean bImage, String fileName, boolean skip) {

        // A second call replaces the held dialog without dismissing the first.
        _viewDialog = new VideoViewDialog(context, path, bImage, fileName, skip);    // 비디오생성
        _viewDialog.show();
    }


    // ----------------------------------------------------------------------------------------------
    // 버튼생성
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    public void ShowButton(int x, int y, int posX, int posY, String imagePath) {
        Log.e("Hash", "33333");
        if (null != _viewDialog) {
            Log.e("Hash", "4444");
            _viewDialog.ShowButton(x, y, posX, posY, imagePath);
        }
    }

    // ----------------------------------------------------------------------------------------------
    // 다이얼로그 종료
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    public void DismissVideo() {
        // After dismissal the dialog is dropped, so later calls do nothing until CreateDlg runs
        // again.
        if (null != _viewDialog) {
            _viewDialog.DismissVideo();
            _viewDialog = null;
        }
    }

    // ----------------------------------------------------------------------------------------------
    // 비디오 전환
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    public void PlayNextVideo(String path, boolean bImage, String fileName) {
        if (null != _viewDialog) {
            _viewDialog.PlayNextVideo(path, bImage, fileName);
        }
    }

    // ----------------------------------------------------------------------------------------------
    // 비디오 SeekTo
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    public void MovieSeekTo(int msec) {
        if (null != _viewDialog) {
            _viewDialog.MovieSeekTo(msec);
        }
    }

    //-----------------------------------------------------------------------
    // ShowText 보여주기
    //-----------------------------------------------------------------------
    public void ShowText(String message) {
        if (null != _viewDialog) {
            _viewDialog.ShowText(message);
        }
    }

    //-----------------------------------------------------------------------
    // Show Text 끄기
    //-----------------------------------------------------------------------
    public void DismissText() {
        if (null != _viewDialog) {
            _viewDialog.DismissText();
        }
    }
}
