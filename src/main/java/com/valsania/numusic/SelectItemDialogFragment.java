/*
 * Shows a dialog that lists strings from its arguments and reports which row was tapped. Arguments
 * come from newInstance and supply "title", "text_list" and "selected_index". A tap sends
 * RESULT_OK to the target fragment's onActivityResult, or to the activity through a one-shot
 * PendingIntent when no target fragment is set. Cancel sends RESULT_CANCELED the same way.
 */
package com.valsania.numusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class SelectItemDialogFragment extends DialogFragment {

    // インスタンス生成
    public static SelectItemDialogFragment newInstance(Fragment fragment, int iRequestedCode, Bundle bundle) {
        // The target fragment and request code set here decide where results go, and the bundle
        // must hold the keys that onCreateDialog reads.
        SelectItemDialogFragment dialogFragment = new SelectItemDialogFragment();
        // 結果の返却先を設定
        dialogFragment.setTargetFragment(fragment, iRequestedCode);
        // ダイアログフラグメントの引数の設定
        dialogFragment.setArguments(bundle);
        // インスタンスを返す
        return dialogFragment;
    }

    /**
     * Copied from the "selected_index" argument and echoed back unchanged in the result, alongside
     * the clicked row.
     */
    private int m_iSelectedIndex;
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // リスト表示用のListViewを生成
        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.TRANSPARENT);
        // 各arrayadapterのitemがタップされた時のcallbackをセット
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // This runs only at tap time, so m_iSelectedIndex, assigned later in onCreateDialog,
            // already holds the argument value. The result carries the echoed index, the tapped
            // position as Key_DialogFragment_List_Item, and the title.
            public void onItemClick(AdapterView<?> parent, View view, int iClickedIndex, long id) {
                // Intentのextraに選択されたindexを仕込む
                Intent intent = new Intent();
                // 現在の選択しているview
                intent.putExtra("selected_index", m_iSelectedIndex);
                // 選択されたitemのindex
                intent.putExtra("Key_DialogFragment_List_Item", iClickedIndex);
                // タイトル
                intent.putExtra("title", getArguments().getString("title"));

                // getTargetFragment → newInstance でセットした fragment を取得
                Fragment fragment = getTargetFragment();
                // fragment.onActivityResult のコールバック処理
                if (fragment != null) {
                    // The call is made directly, so the fragment receives the result synchronously
                    // before the dialog is dismissed.
                    fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                } else {
                    // 返却先のFragmentが無い場合はActivityへ返す
                    PendingIntent pendingIntent = getActivity().createPendingResult(getTargetRequestCode(), intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        // createPendingResult routes this send to the activity's onActivityResult
                        // with the same request code, and FLAG_ONE_SHOT lets the intent be sent
                        // only once.
                        pendingIntent.send(Activity.RESULT_OK);
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
                // Dismissed explicitly because tapping a list row, unlike an AlertDialog button,
                // does not close the dialog.
                dismiss();
            }
        });

        // bundleの取得
        m_iSelectedIndex = getArguments().getInt("selected_index");
        String strTitle = getArguments().getString("title");
        // 候補の文字列
        ArrayList<String> text_list = getArguments().getStringArrayList("text_list");
        // Each string in text_list becomes one row, and the row position is the index reported on
        // tap.
        listView.setAdapter( new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, text_list) );
        listView.setScrollingCacheEnabled(false);

        // ダイアログの設定
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );

        builder.setTitle(strTitle)
                .setMessage(null)
                .setView(listView)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // キャンセルの場合、resultCodeの引数をActivity.RESULT_CANCELEDで指定して
                        // getTargetFragmentのonActivityResultを呼び出す。
                        Fragment fragment = getTargetFragment();
                        // The fragment path passes a null intent, while the activity path below
                        // sends an empty one, so receivers must expect either form on cancel.
                        if( fragment!= null) {
                            // getTargetFragment → newInstance でセットした fragment を取得
                            fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                        } else {
                            Intent intent = new Intent();
                            PendingIntent pendingIntent = getActivity().createPendingResult(getTargetRequestCode(), intent, PendingIntent.FLAG_ONE_SHOT);
                            try {
                                pendingIntent.send(Activity.RESULT_CANCELED);
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        return builder.create();
    }
}
