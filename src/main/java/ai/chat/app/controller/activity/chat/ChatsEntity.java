/*
 * A single chat message that is filled from a JSON object or rebuilt from a Parcel, and that
 * exposes its id, content, type and color read-only.
 */
package ai.chat.app.controller.activity.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.attribution.Togglable;

import org.json.JSONObject;

public class ChatsEntity implements Togglable, Parcelable {

    private String content;
    private int type;
    private int chatId;
    private String color;
    private int createTime;

    public ChatsEntity() {
    }

    public void updateFromJson(JSONObject response) {
        // A null object leaves every field unchanged; missing keys give 0 for numbers and an empty
        // string for text.
        if (response != null) {
            this.chatId = response.optInt("chatId");
            this.content = response.optString("content");
            this.type = response.optInt("type");
            this.createTime = response.optInt("createTime");
            this.color = response.optString("color");
        }
    }

    protected ChatsEntity(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them (chatId, content, type,
        // color, createTime), so changing one side alone shifts every later field.
        this.chatId = in.readInt();
        this.content = in.readString();
        this.type = in.readInt();
        this.color = in.readString();
        this.createTime = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.chatId);
        dest.writeString(this.content);
        dest.writeInt(this.type);
        dest.writeString(this.color);
        dest.writeInt(this.createTime);
    }

    public static final Creator<ChatsEntity> CREATOR = new Creator<ChatsEntity>() {
        @Override
        public ChatsEntity createFromParcel(Parcel source) {
            return new ChatsEntity(source);
        }

        @Override
        public ChatsEntity[] newArray(int size) {
            return new ChatsEntity[size];
        }
    };

    public int getType() {
        return type;
    }

    public int getChatId() {
        return chatId;
    }

    public String getContent() {
        return content;
    }

    public String getColor() {
        return color;
    }

    @Override
    public boolean isEnabled() {
        // Enabled only when content is non-empty, so a message whose JSON had no content reports
        // as disabled.
        return !TextUtils.isEmpty(this.content);
    }
}
