/*
 * Shows the chat list in a RecyclerView using one row layout for every item; each bind toggles
 * between the row's right half and left half depending on the item type. The adapter keeps its own
 * copy of the list, replaced wholesale by setList.
 */
package com.allevio.mousi.ui.adapter;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allevio.mousi.R;
import com.allevio.mousi.databinding.ItemChatRightBinding;
import com.allevio.mousi.databinding.ItemChatRightBindingImpl;
import com.allevio.mousi.model.ChatItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天列表：type 1 为提问（右侧，带照片），其余为回答与提示（左侧）
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {
    private List<ChatItem> list = new ArrayList<>();

    public void setList(List<ChatItem> list) {
        // Copying means later changes to the caller's list only show after another setList;
        // notifyDataSetChanged rebinds every row.
        this.list = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_right, parent, false);
        return new ViewHolder(new ItemChatRightBindingImpl(null, view));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChatItem item = list.get(position);
        ItemChatRightBinding binding = holder.binding;
        boolean question = item.type == 1;
        binding.rightLayout.setVisibility(question ? View.VISIBLE : View.GONE);
        binding.leftLayout.setVisibility(question ? View.GONE : View.VISIBLE);
        if (question) {
            binding.rightText.setText(item.context);
            // The photo is decoded from its file path on every bind; a null path, or a file
            // BitmapFactory cannot decode, leaves the image empty.
            binding.rightImg.setImageBitmap(item.imageUrl == null ? null : BitmapFactory.decodeFile(item.imageUrl));
        } else {
            binding.leftText.setText(item.context);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ItemChatRightBinding binding;

        ViewHolder(ItemChatRightBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
