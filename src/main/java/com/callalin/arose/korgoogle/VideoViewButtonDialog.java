package com.callalin.arose.korgoogle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

/**
 * Transparent full-screen dialog with a single image button at a given size and offset. A tap
 * tells Unity and closes it.
 */
public class VideoViewButtonDialog extends Dialog {

    private Activity _activity = null;
    private ImageButton _imageBtn = null;

    private int _sizeX;
    private int _sizeY;

    private int _posX;
    private int _posY;

    private String _imagePath;

    public VideoViewButtonDialog(Context context, int x, int y, int posX, int posY, String imagePath) {
        super(context);

        _activity = (Activity) context;

        _sizeX = x;
        _sizeY = y;

        _posX = posX;
        _posY = posY;

        _imagePath = imagePath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 다이얼로그 배경을 투명하게 설정
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The layout is built in onCreate, so the window feature request comes before content is
        // set.
        ShowButton(_sizeX, _sizeY, _posX, _posY, _imagePath);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // 버튼 표시
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    public void ShowButton(int x, int y, int posX, int posY, String imagePath) {
        // 타이틀 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Layout 생성
        LinearLayout linear = new LinearLayout(getContext());
        linear.setOrientation(LinearLayout.VERTICAL);

        // 버튼 레이아웃 생성
        _imageBtn = new ImageButton(_activity);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // The height is set from x and the width from y, so callers must pass the values in that
        // order.
        buttonParams.height = x;
        buttonParams.width = y;
        buttonParams.topMargin = posY;
        buttonParams.leftMargin = posX;

        // 버튼 이미지 변경
        _imageBtn.setLayoutParams(buttonParams);
        _imageBtn.setBackgroundResource(CommonUtilities.GetDrawable(_activity, imagePath));

        // 버튼에 클릭 리스너 달고!
        _imageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 상대방에게 메시지를 전달한다.
                UnityPlayer.UnitySendMessage("@EventManager", "TouchMovie", "");
                dismiss();    // 다이얼로그 종료
            }
        });

        linear.addView(_imageBtn);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        // The layout fills the whole display so the margins position the button in screen pixels.
        setContentView(linear, new LinearLayout.LayoutParams(display.getWidth(), display.getHeight()));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // 이미지 변경
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    public void ChangeButtonImage(String imagePath) {
        // Does nothing until onCreate has built the button.
        if (_imageBtn != null) {
            _imageBtn.setBackgroundResource(CommonUtilities.GetDrawable(_activity, imagePath));
        }
    }
}
