package sme.oelmann.dermessenger.model;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sme.oelmann.dermessenger.R;
import sme.oelmann.dermessenger.helpers.FileHelper;

/**
 * Utility classes only deals with list of messages.
 */

public class Memory {

    private static Memory instance;

    private List<Message> list;


    static {
        new Memory();
    }

    private Memory() {
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
    }

    public static synchronized Memory getInstance() {
        if (instance == null) {
            instance = new Memory();
        }
        return instance;
    }

    /**
     * Add to memory.
     *
     * @param message Message.
     */
    void addToMemory(Message message, Context context) {

        if (instance != null) {
            if (this.list.size() == 100) {
                this.list.remove(0);
            }
            this.list.add(message);
            refreshFile(context);
        }

    }

    /**
     * Update only memory file.
     *
     * @param context Context.
     */
    public void updateMemory(Context context) {
        this.refreshFile(context);
    }

    /**
     * Remove a message from memory.
     *
     * @param message Message.
     */
    public void removeFromMemory(Message message, Context context) {

        if (instance != null) {
            this.list.remove(message);
            refreshFile(context);
        }
    }


    /**
     * Remove only read from memory.
     *
     * @param context Context.
     */
    public void removeOnlyRead(Context context) {
        if (instance != null) {
            List<Message> newList = new ArrayList<>();
            for (int i = 0; i < this.list.size(); i++) {
                if (!this.list.get(i).isRead()) {
                    newList.add(this.list.get(i));
                }
            }
            this.list = newList;
        }
        refreshFile(context);
    }

    /**
     * Remove all.
     *
     * @param context Context.
     */
    public void removeAll(Context context) {
        if (instance != null) {
            list.clear();
            refreshFile(context);
        }
    }


    /**
     * Refresh file.
     *
     * @param context Context.
     */
    private void refreshFile(Context context) {
        File path = context.getFilesDir();
        File file = new File(path, context.getString(R.string.memory_file_name));
        if (!file.exists() || file.delete()) {
            FileHelper fileHelper = new FileHelper();
            fileHelper.saveObjectToInternalStorage(this.list, context.getString(R.string.memory_file_name), context);
        }

    }

    /**
     * Restore the memory from file.
     *
     * @param context Context.
     */
    public void restoreMemory(Context context) {
        FileHelper fileHelper = new FileHelper();
        Object object = fileHelper.readObjectFromInternalStorage(context.getString(R.string.memory_file_name), context);

        if (object != null) {
            list = (List<Message>) object;
        } else {
            list = new ArrayList<>();
        }
    }

    /**
     * Get list.
     *
     * @return List<Message>.
     */
    public List<Message> getList() {
        return this.list;
    }

    /**
     * Get last message received.
     *
     * @return Message.
     */
    public Message getLastMessage() {
        return this.list.get(this.list.size() - 1);
    }


}
