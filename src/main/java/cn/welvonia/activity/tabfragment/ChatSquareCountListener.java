/*
 * Receives a chat-square lookup result, shows its participant count in the fragment's chat-square
 * label and stores the square's chat id in AppConfig; errors are ignored.
 */
package cn.welvonia.activity.tabfragment;

import cn.welvonia.domain.SSSquareModelDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.utils.AppConfig;

class ChatSquareCountListener implements ICommonListener {
        /**
         * Must be assigned before onSuccess runs, because showChatSquareCount writes through it.
         */
        MessageFragment fragment;

        @Override
        public void onSuccess(Object t) {
            showChatSquareCount((SSSquareModelDomain) t);
        }

        @Override
        public void onError(Exception ex) {
        }

        public void showChatSquareCount(SSSquareModelDomain body){
            if(body != null){
                fragment.chatRoomText.setText(body.getNum()+"人正在聊天");
                AppConfig.setChatSquareId(String.valueOf(body.getNeteaseChatId()));
            }
        }
    }
