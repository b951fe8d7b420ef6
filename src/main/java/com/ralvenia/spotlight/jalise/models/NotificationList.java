/*
 * Wraps a list of notifications and derives per-sender counts once, in the constructor. Because
 * the counts are stored and the list is kept by reference, changes made to that list afterwards
 * show up in getAllNotifications and the filters but not in getUserCounts. The unseen and per-user
 * filters build a fresh list on each call, preserving the original order.
 */
package com.ralvenia.spotlight.jalise.models;

import com.ralvenia.spotlight.jalise.notifications.NotificationFromUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationList {

	private List<NotificationHeader> list = new ArrayList<NotificationHeader>();
	private List<NotificationFromUser> usercounts= new ArrayList<NotificationFromUser>();
	public NotificationList(List<NotificationHeader> listof)
	{
		// Stored by reference, replacing the empty list from the field initialiser.
		this.list = listof;
		usercounts=computeUserCounts(listof);
	}
	
	/**
	 * Two passes: first collect distinct senders by id in first-seen order, then count each
	 * sender's notifications, which is quadratic in the list size. For senders A, B, A this gives
	 * [A, B] with counts A=2 and B=1. An empty list gives an empty result.
	 */
	private List<NotificationFromUser> computeUserCounts(List<NotificationHeader> listof) {
		List<NotificationFromUser> usercounts = new ArrayList<NotificationFromUser>();
		List<User> users = new ArrayList<User>();
		// first get a list of all the distinct users
		for (NotificationHeader notification : listof) {
			boolean userfound = false;
			for (User user : users) {
				// Senders are matched by id with equals, so two User objects sharing an id count
				// as one; every notification needs a non-null sender with a non-null id.
				if (user.id.equals(notification.getFrom().id)) {
					userfound = true;
					break;
				}
			}
			if (!userfound) {
				users.add(notification.getFrom());
			}
		}

		// now build a list of the users and counts.
		for (User user : users) {
			int count = 0;
			for (NotificationHeader notification : listof) {
				if (notification.getFrom().id.equals(user.id)) {
					count++;
				}
			}
			usercounts.add(new NotificationFromUser(user, count));
		}

		// Sorts by count, highest first. Senders with equal counts keep the order in which they
		// were first seen.
		Collections.sort(usercounts, new Comparator<NotificationFromUser>() {
			public int compare(NotificationFromUser n1, NotificationFromUser n2) {
				return n1.getCount() < n2.getCount() ? 1 : (n1.getCount() == n2.getCount() ? 0 : -1);
			}
		});
		return usercounts;
	}

	public List<NotificationFromUser> getUserCounts() {
		return this.usercounts;
	}
	
	public List<NotificationHeader> getAllNotifications() {
		return this.list;
	}
	
	public List<NotificationHeader> getAllUnseenNotifications() {
		List<NotificationHeader> unseenList = new ArrayList<NotificationHeader>();
		for (NotificationHeader notification:list)
		{
			if (!notification.isSeen())
			{
				unseenList.add(notification);
			}
		}
		return unseenList;
	}
	
	public List<NotificationHeader> getNotificationsFromUser(User user) {
		List<NotificationHeader> notifications = new ArrayList<NotificationHeader>();
		// A null user yields an empty list instead of an exception.
		if (user != null) {
			for (NotificationHeader notification : list) {
				if (notification.getFrom().id.equals(user.id)) {
					notifications.add(notification);
				}
			}
		}
		return notifications;

	}
}
