/*
 * Shows ContactDetail items in a RecyclerView, each as a name with a round letter avatar. A tapped
 * row's contact goes to the OnItemClickListener given at construction. swap replaces the contents
 * and redraws every row.
 */
package com.valbedor.dialer.vault.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.gs.ContactDetail;

import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> {

    /**
     * The list passed in is kept, not copied, so swap and outside changes act on the same list.
     */
    private List<ContactDetail> contacts;
    private final OnItemClickListener listener;

    public ContactsAdapter(List<ContactDetail> contacts, OnItemClickListener listener) {
        this.contacts = contacts;
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        ContactDetail contactDetail = contacts.get(position);
        myViewHolder.bind(contactDetail, listener);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView =
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.contact_list_row, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_contact_name;
        ImageView img_contact;

        MyViewHolder(View itemView) {
            super(itemView);
            txt_contact_name = itemView.findViewById(R.id.txt_contact_name);
            img_contact = itemView.findViewById(R.id.img_contact);
        }

        void bind(final ContactDetail contact, final OnItemClickListener listener) {
            txt_contact_name.setText(contact.getName());

            // The color is drawn at random on every bind, so it is not tied to the contact. The
            // letter is the first character of the name, e.g. "Anna" gives "A".
            int color = ColorGenerator.MATERIAL.getRandomColor();
            TextDrawable drawable = TextDrawable.builder().buildRound(contact.getName().substring(0, 1), color);
            img_contact.setImageDrawable(drawable);

            // The listener is set again on each bind, replacing the one from the row's previous
            // contact.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(contact);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ContactDetail contact);
    }


    /**
     * Clears and refills the constructor's list in place, then redraws all rows, since no finer
     * change is reported.
     */
    public void swap(List<ContactDetail> data) {
        contacts.clear();
        contacts.addAll(data);
        notifyDataSetChanged();
    }

}
