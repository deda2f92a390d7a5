/*
 * Backs a group-detail screen: it builds the member grid and the group text fields from a
 * ContactGroupModel, lets the user edit and save the name and introduction, delete or quit the
 * group, and invite new members through a share panel. A model is first shown from the local
 * ContactManager store and then replaced by the server copy. Each new model is passed to
 * setGroupModel, which rebuilds the grid and the text items and fetches the invite URL. The
 * skipRefresh and pendingRunnable fields carry state across activity lifecycle calls, so that
 * onResume and onPause can hold back or finish work started in click handlers.
 */
package com.velrizo.setting.vm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velrizo.Config;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.attendee.activity.AddGroupMemberActivity;
import com.velrizo.attendee.activity.AllMemberActivity;
import com.velrizo.attendee.activity.DeleteMemberActivity;
import com.velrizo.attendee.vm.GroupAllMemberActivityVM;
import com.velrizo.attendee.vm.GroupDeleteMemberViewModel;
import com.velrizo.attendee.vm.GroupMemberItemViewModel;
import com.velrizo.attendee.vm.GroupTextInfoViewModel;
import com.velrizo.attendee.vm.OnGroupMemberClickListener;
import com.velrizo.attendee.vm.SignItemViewModel;
import com.velrizo.attendee.vm.abs.AbsMemberInfoViewModel;
import com.velrizo.attendee.vm.abs.MemberItemViewModel;
import com.velrizo.base.IViewModel;
import com.velrizo.base.fp.ElementFilter;
import com.velrizo.base.fp.Provider;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.list.BaseListViewModel;
import com.velrizo.base.model.ObjectCallback;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.NetworkUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.contact.ContactManager;
import com.velrizo.detail.vm.ShareWayChoiceViewModel;
import com.velrizo.detail.vm.shareadapter.GroupShareFactory;
import com.velrizo.editevent.vm.AddParticipantFragmentVM;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ContactEntity;
import com.velrizo.models.ContactGroupMemberModel;
import com.velrizo.models.ContactGroupModel;
import com.velrizo.setting.activity.CreateGroupActivity;
import com.velrizo.setting.activity.PersonalProfileActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class GroupMemberInfoActivityVM extends AbsMemberInfoViewModel {
	private static int renderCount;

	public static final MemberItemViewModel placeholderMember = new GroupMemberItemViewModel(
					AccountManager.getAvatarUrl(ApplicationUtils.getAppContext()), "随便写的名字",
					"user@mail.example", false, true, MemberItemViewModel.MemberSelectStatus.UnSelect, null);

	private ContactGroupModel groupModel;

	public GroupTextInfoViewModel nameItem;
	public GroupTextInfoViewModel introItem;

	private String qrCodeUrl;
	private boolean skipRefresh;

	private Runnable pendingRunnable;

	/**
	 * Resolves getActivity() only when provide() is called, so member click listeners built early
	 * use the activity that is current at click time.
	 */
	private final Provider<Activity> activityProvider = new Provider<Activity>() {
		@Override
		public Activity provide() {
			return resolveActivity();
		}

		public Activity resolveActivity() {
			return getActivity();
		}
	};

	/**
	 * The grid is built at once from the local model, then fetchContactGroup replaces it when the
	 * server copy arrives.
	 */
	private GroupMemberInfoActivityVM(ContactGroupModel model) {
		setGroupModel(model);
		fetchContactGroup(model.getServerId());
	}

	/**
	 * On success the parsed model is saved locally and read back through ContactManager, so the
	 * screen shows the stored copy. A parse failure is sent to onFailure, which only logs. A null
	 * payload leaves the current model as it is.
	 */
	private void fetchContactGroup(long groupId) {
		ContactManager.getContactGroupRequest(groupId, new HttpCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				if (data != null) {
					ContactGroupModel model = null;
					try {
						model = ContactGroupModel.fromJson(data);
					} catch (Exception e) {
						e.printStackTrace();
						onFailure(HttpRequestError.getInvalidRequestParamError());
						return;
					}
					ContactManager.saveContactGroup(model);
					model = ContactManager.getContactGroup(model.getServerId());
					setGroupModel(model);
				}
			}

			@Override
			public void onFailure(HttpRequestError error) {
				HttpErrorHandler.logError(error);
			}
		});
	}

	/**
	 * The field must be set before refreshViews runs, because buildMemberItems reads members from
	 * groupModel and not from its parameter.
	 */
	protected void setGroupModel(ContactGroupModel model) {
		this.groupModel = model;
		refreshViews(model);
	}

	private void refreshViews(ContactGroupModel model) {
		// isCurrentUserMember decides both the editable layout and whether the remove button
		// appears.
		final boolean owner = model.isCurrentUserMember();

		buildMemberItems(model, owner);
		buildInfoItems(model, owner);
		loadInviteQrCode(new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				GroupMemberInfoActivityVM.this.qrCodeUrl = imageUri;
			}
		});
		// Runs after both lists are rebuilt. The QR request is asynchronous, so qrCodeUrl may
		// still be unset at this point.
		release();
	}

	/**
	 * Caps the grid at 16 cells, including the plus and minus signs. With the minus sign present
	 * (extra = 1), members stop at 14 (14 + 1 + 1 >= 16), and with it absent they stop at 15.
	 * Inactive members are skipped and do not count.
	 */
	private void buildMemberItems(ContactGroupModel model, boolean isOwner) {
		boolean canRemoveMembers = isOwner && model.getMemberCount() > 1;
		int extra = canRemoveMembers ? 1 : 0;
		int maxCount = 16;

		items.clear();
		// getMember returns null past the last member, and that ends the loop.
		for (int i = 0; true; i++) {
			ContactGroupMemberModel member = groupModel.getMember(i);
			if(member == null) {
				break;
			}
			if(member.isActive()) {
				GroupMemberItemViewModel itemViewModel = GroupMemberItemViewModel.Factory.create(member,
								new OnGroupMemberClickListener(activityProvider, member));
				items.add(itemViewModel);
				// Checked after each add, so a group with fewer active members never hits the cap.
				if(items.size() + 1 + extra >= maxCount) {
					break;
				}
			}
		}
		items.add(new SignItemViewModel(SignItemViewModel.Sign.PLUS,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onAddMemberClicked();
							}
						}));

		// Shown only when the flag is true and the group has more than one member.
		if (canRemoveMembers) {
			items.add(new SignItemViewModel(SignItemViewModel.Sign.SUBTRACT,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									openDeleteMemberPage();
								}
							}));
		}
	}

	private void openDeleteMemberPage() {
		ContactGroupModel group = groupModel;
		DeleteMemberActivity.start(getActivity(), new GroupDeleteMemberViewModel(group));
	}

	/**
	 * The deferred runnable runs at the next onPause, which MemberInfoActivity calls when the
	 * keyboard closes.
	 */
	private void onAddMemberClicked() {
		// Built without running, so it can run now or be deferred until the keyboard has closed.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				showInviteQrCode();
			}
		};
		// with the keyboard open, the invite dialog is shown after the keyboard closes
		if (getUi().isKeyboardVisible()) {
			KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
			// Picked up by onPause, which posts it to the main thread.
			pendingRunnable = runnable;
		} else {
			runnable.run();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared after posting, so the dialog is shown at most once for each click.
		if(pendingRunnable != null) {
			ThreadUtils.postToMainThread(pendingRunnable);
			pendingRunnable = null;
		}
	}

	/**
	 * For the isCurrentUserMember case the editable items are created only once, while both are
	 * null, so later refreshes keep the text the user is typing. Otherwise the read-only list is
	 * cleared and rebuilt on every refresh. Intro is added only when it is non-empty, and the
	 * founder row uses getCurrentMember().
	 */
	private void buildInfoItems(ContactGroupModel model, boolean isOwner) {
		if(isOwner) {
			if(nameItem == null && introItem == null) {
				nameItem = new GroupTextInfoViewModel("群组名称 (12个字以内)", model.getName(), GroupTextInfoViewModel.Style.TITLE_EDITABLE);
				textItems.add(nameItem);

				introItem = new GroupTextInfoViewModel("群组简介 (50个字以内，选填)",
								model.getIntroduction(), GroupTextInfoViewModel.Style.DESC_EDITABLE);
				textItems.add(introItem);
			}
		} else {
			textItems.clear();
			textItems.add(new GroupTextInfoViewModel(ResUtils.getString(R.string.name), model.getName()));
			if (!TextUtils.isEmpty(model.getIntroduction())) {
				textItems.add(new GroupTextInfoViewModel(ResUtils.getString(R.string.intro), model.getIntroduction()));
			}
			textItems.add(new GroupTextInfoViewModel(ResUtils.getString(R.string.founder), model.getCurrentMember().getName()));
		}
	}

	private void buildMemberList(final ContactGroupModel model) {
		placeholderMember.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactGroupMemberModel member = model.getMember(0);
				PersonalProfileActivity.launch(getActivity(), new PersonalProfileViewModel(member));
			}
		});
		MemberItemViewModel placeholder = placeholderMember;
		this.items.add(placeholder);
		this.items.add(placeholder);
		this.items.add(placeholder);
		this.items.add(placeholder);
		this.items.add(placeholder);
		this.items.add(placeholder);
		this.items.add(placeholder);
		this.items.add(placeholder);
		this.items.add(placeholder);
		this.items.add(placeholder);
		this.items.add(placeholder);
		this.items.add(placeholder);
		this.items.add(placeholder);
		this.items.add(placeholder);
		this.items.add(new SignItemViewModel(SignItemViewModel.Sign.PLUS, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getUi().showSharePanel(
						GroupShareFactory.createSharePanel(groupModel.getName(), "", new ShareWayChoiceViewModel.ConcreteHandler() {
							@Override
							public void onConfirm() {
								AddParticipantFragmentVM addParticipantFragmentVM = new AddParticipantFragmentVM(false, AddParticipantFragmentVM.InviteType.GROUP_MEMBER) {
									@Override
									public boolean handleBackKey() {
										ViewUtils.showShortToast("on Cancel");
										getUi().getHostActivity().finish();
										return true;
									}

									@Override
									public void setParticipants(Collection<? extends ContactEntity> data) {
										ViewUtils.showShortToast("onConfirm() called with: data = [" + data + "]");
										getUi().getHostActivity().finish();
									}

									@Override
									public CharSequence getTitle() {
										return "群组邀请确认";
									}
								};

								addParticipantFragmentVM.setFilter(new ElementFilter<ContactEntity>() {
									@Override
									public boolean accept(ContactEntity entity) {
										return entity.getName().equals("张三");
									}
								});

								AddGroupMemberActivity.start(GroupMemberInfoActivityVM.this.getActivity(), addParticipantFragmentVM);
							}
						})
				);
			}
		}));
		this.items.add(new SignItemViewModel(SignItemViewModel.Sign.SUBTRACT, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtils.showShortToast("SUBTRACT Clicked!");
				openDeleteMemberPage();
			}
		}));

		int index = renderCount++ % 3;
		switch (index) {
			case 0:
				this.textItems.add(new GroupTextInfoViewModel(ResUtils.getString(R.string.name), "周末打球小分队"));
				this.textItems.add(new GroupTextInfoViewModel(ResUtils.getString(R.string.intro), "知春路周边地区周末户外活动安排。欢迎约球，约场地"));
				this.textItems.add(new GroupTextInfoViewModel(ResUtils.getString(R.string.founder), "李四"));
				break;
			case 1:
				nameItem = new GroupTextInfoViewModel("群组名称 (12个字以内)", "周末打球小分队", GroupTextInfoViewModel.Style.TITLE_EDITABLE);
				this.textItems.add(nameItem);

				introItem = new GroupTextInfoViewModel("群组简介 (50个字以内，选填)", "知春路周边地区周末户外活动安排。欢迎约球，约场地", GroupTextInfoViewModel.Style.DESC_EDITABLE);
				this.textItems.add(introItem);
				break;
		}
	}

	@Override
	public void loadData() {
		if(groupModel == null) {
			ViewUtils.showShortToast(ResUtils.getString(R.string.data_error_plz_refresh_and_try_again));
		}
		AllMemberActivity.start(getActivity(), new GroupAllMemberActivityVM(groupModel));
	}

	@Override
	public void refresh() {
	}

	@Override
	public void refreshData() {
		// Builds a confirm dialog whose text depends on isOwner(). The positive button leads to
		// initAdapter, which sends the delete or quit request.
		String deleteContactGroup = "是否删除群组?";
		String quitContactGroup = "是否退出群组";
		String message = isOwner() ? deleteContactGroup : quitContactGroup;
		AlertDialogVM dialogVM = new AlertDialogVM().setMessage(message)
						.setNegativeButtonText("取消")
			.setPositiveButtonText("确定"
							, new AlertDialog.OnBtnClickWithInputListener() {
				@Override
				public void onClick(AlertDialog dialog, String input) {
					initAdapter();
				}
			});
		getBaseActivity().showAlertDialog(dialogVM);
	}

	/**
	 * Sends delete when isOwner() is true and quit otherwise, with one shared callback. On success
	 * the group is removed from the local store, ContactGroupsChangedNotification is broadcast and
	 * the screen closes. On failure the error is shown as a toast.
	 */
	protected void initAdapter() {
		getBaseActivity().showCentralProgress("");
		HttpCallback httpCallback = new HttpCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				GroupMemberInfoActivityVM.this.getBaseActivity().dismissCentralProgress();
				ContactManager.deleteContactGroup(groupModel.getServerId());
				Config.broadcastAction("ContactGroupsChangedNotification");
				getActivity().finish();
			}

			@Override
			public void onFailure(HttpRequestError error) {
				GroupMemberInfoActivityVM.this.getBaseActivity().dismissCentralProgress();
				HttpErrorHandler.showErrorToast(error);
			}
		};
		if(isOwner()) {
			ContactManager.deleteContactGroupRequest(groupModel.getServerId(), httpCallback);
		} else {
			ContactManager.quitContactGroupRequest(groupModel.getServerId(), httpCallback);
		}
	}

	@Override
	public List<IViewModel> getItems() {
		return this.items;
	}

	@Override
	public int getCount() {
		// Reads the model's member count, not the number of grid items, and gives 0 while no model
		// is set.
		return groupModel != null ? (int)groupModel.getMemberCount() : 0;
	}

	@Override
	public String getTitle() {
		return "群组详情";
	}

	@Override
	public String getSubtitle() {
		return isOwner() ? "删除群组" : "退出群组";
	}

	protected boolean isOwner() {
		// False when no model is set, so the quit wording and quit request are the default.
		return groupModel != null && groupModel.isCurrentUserMember();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public TopBarViewModel getTopBar() {
		TopBarViewModel topBarViewModel = new TopBarViewModel();
		topBarViewModel.setLeftItem(TopBarItemVM.TopBarIconItemVM.Factory.createDefaultBackIcon(getActivity()));
		// Computed each time the bar is built, so the save icon appears only while
		// hasUnsavedChanges() is true.
		topBarViewModel.setTitleItem(new TopBarItemVM.TopBarTextItemVM(isOwner() ? "群组设置" : "群组详情"));
		if(hasUnsavedChanges()) {
			topBarViewModel.setRightItem(new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_save_blue, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KeyboardUtils.hideKeyboard(getUi().getCurrentFocus());
					saveGroupInfo();
				}
			}));
		}
		return topBarViewModel;
	}

	private void saveGroupInfo() {
		// Element 0 is the name and element 1 the introduction, the same order that
		// hasUnsavedChanges reads.
		String[] nameAndIntro = getUi().getTitleAndDescription();
		String groupName = nameAndIntro[0];
		String groupIntro = nameAndIntro[1];
		Activity context = getActivity();
		// The && chain stops at the first failed check, so saveGroup runs only when all three
		// checks pass.
		if (CreateGroupActivity.checkNameNotEmpty(context, groupName)
						&& CreateGroupActivity.checkNameLength(context, groupName)
						&& CreateGroupActivity.checkDescLength(context, groupIntro)) {
			saveGroup(groupName, groupIntro);
		}
	}

	private void saveGroup(String groupName, String groupIntro) {
		// The local model is changed before the request. On success that same object, not the
		// returned data, is written to the store.
		groupModel.setName(groupName);
		groupModel.setIntroduction(groupIntro);
		getBaseActivity().showCentralProgress("");
		ContactManager.saveContactGroupRequest(groupModel, new ObjectCallback<ContactGroupModel>() {
			@Override
			public void onSuccess2(ContactGroupModel data) {
				GroupMemberInfoActivityVM.this.getBaseActivity().dismissCentralProgress();
				ContactManager.saveContactGroup(groupModel);
				getActivity().finish();
			}

			@Override
			public void onFailure(HttpRequestError error) {
				GroupMemberInfoActivityVM.this.getBaseActivity().dismissCentralProgress();
				HttpErrorHandler.showErrorDialog(
								getActivity(), error);
			}
		});
	}

	private boolean hasUnsavedChanges() {
		// Returns false whenever the editable items were never created or no UI is bound, so the
		// save icon stays hidden.
		if (groupModel == null || getUi() == null || nameItem == null || introItem == null) {
			return false;
		}

		String[] nameAndIntro = getUi().getTitleAndDescription();
		// equalsSafely compares the original field text with what is now in the UI. A difference
		// in either field counts as an edit.
		boolean modified = !StringUtils.equalsSafely(nameItem.getText(), nameAndIntro[0])
						|| !StringUtils.equalsSafely(introItem.getText(), nameAndIntro[1]);
		return modified;
	}

	@Override
	public void onResume() {
		// While addMembers is in flight, the whole resume is skipped, super.onResume() included,
		// so the group is not reloaded before the new members are written. saveNewMembers clears
		// the flag in both callbacks.
		if (skipRefresh) {
			return;
		}
		super.onResume();

		if(groupModel != null) {
			ContactGroupModel group = ContactManager.getContactGroup(groupModel.getServerId());
			// A missing local copy means the group is no longer stored, so the screen closes
			// instead of showing stale data.
			if(group == null) {
				// 该群已经被删除了
				if(getUi().isAlive()) {
					getUi().finish();
				}
				return;
			}

			// Shows the local copy at once, then asks the server for a fresh one.
			setGroupModel(group);
			fetchContactGroup(group.getServerId());
		}
	}

	/**
	 * Always reloads by server id, so the passed model's own fields are not used for display.
	 */
	public static AbsMemberInfoViewModel createForModel(ContactGroupModel model) {
		return model == null ? null : createForId(model.getServerId());
	}

	public static AbsMemberInfoViewModel createForId(long groupId) {
		ContactGroupModel group = ContactManager.getContactGroup(groupId);
		GroupMemberInfoActivityVM vm = null;
		// Returns null after a toast when the group is not in the local store, so callers must
		// handle a null view model.
		if(group == null) {
			ViewUtils.showShortToast("数据错误,或您已被请出该群");
		} else {
			vm = new GroupMemberInfoActivityVM(group);
		}
		return vm;
	}

	private void showInviteQrCode() {
		// Reuses the URL cached by refreshViews or by an earlier load. Otherwise it loads with a
		// progress indicator, and the indicator is dismissed in both the success and the failure
		// callback.
		if (hasQrCode()) {
			showInviteCard(qrCodeUrl);
		} else {
			getBaseActivity().showCentralProgress(ResUtils.getString(R.string.generating_qr_code_4_u));
			loadInviteQrCode(new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					getBaseActivity().dismissCentralProgress();
					qrCodeUrl = imageUri;
					showInviteCard(imageUri);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					getBaseActivity().dismissCentralProgress();
					ViewUtils.showShortToast(ResUtils.getString(R.string.fetch_invite_card_qrcode_failed__plz_check_network_and_try_again));
				}
			});
		}
	}

	private boolean hasQrCode() {
		return !TextUtils.isEmpty(qrCodeUrl);
	}

	protected void showInviteCard(String imageUri) {
		if(groupModel == null) {
			return;
		}

		final ContactGroupModel group = groupModel;

		getUi().showSharePanel(GroupShareFactory.createSharePanel(groupModel.getName(), imageUri, new ShareWayChoiceViewModel.ConcreteHandler() {
			@Override
			public void onConfirm() {
				AddParticipantFragmentVM addParticipantFragmentVM = new AddParticipantFragmentVM(false, AddParticipantFragmentVM.InviteType.GROUP_MEMBER) {
					@Override
					public boolean handleBackKey() {
						getUi().getHostActivity().finish();
						return true;
					}

					@Override
					public void setParticipants(Collection<? extends ContactEntity> data) {
						// skipRefresh is set before the host activity finishes, so the onResume
						// that follows does not reload the group while addMembers is still
						// running.
						if (data != null && !data.isEmpty()
										&& !NetworkUtils.checkNetwork(GroupMemberInfoActivityVM.this.getActivity())) {
							skipRefresh = true;
							GroupMemberInfoActivityVM.this.addMembers(data);
							getUi().getHostActivity().finish();
						}
					}

					@Override
					public CharSequence getTitle() {
						return "群组邀请确认";
					}
				};

				// contacts already in the group are not offered again
				final Set<Long> serverIdSet = new HashSet<>((int) group.getMemberCount());
				for (int i = 0; ; ++i) {
					ContactGroupMemberModel member = group.getMember(i);
					if (member == null) {
						break;
					} else if (member.getStatus() == 1) {
						serverIdSet.add(member.getServerId());
					}
				}

				addParticipantFragmentVM.setFilter(new ElementFilter<ContactEntity>() {
					@Override
					public boolean accept(ContactEntity entity) {
						// Contacts whose server id is already in the set are hidden from the
						// picker.
						return !serverIdSet.contains(entity.getServerId());
					}
				});

				AddGroupMemberActivity.start(GroupMemberInfoActivityVM.this.getActivity(), addParticipantFragmentVM);
			}
		}));
	}

	private void addMembers(final Collection<? extends ContactEntity> entities) {
		getBaseActivity().showCentralProgress("");

		// The member list is built off the main thread, and the progress indicator stays up until
		// saveNewMembers reaches a callback.
		new DBAsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				saveNewMembers(entities);
				return null;
			}
		}.execute();
	}

	@WorkerThread
	private void saveNewMembers(Collection<? extends ContactEntity> entities) {
		// Each new member gets this group's id, status 1 and role 1.
		final List<ContactGroupMemberModel> newMembers = new ArrayList<>();
		for (ContactEntity entity : entities) {
			ContactGroupMemberModel member = new ContactGroupMemberModel(entity);
			member.setGroupId(groupModel.getServerId());
			member.setStatus(1);
			member.setRole(1);
			newMembers.add(member);
		}

		// The request carries the full roster, meaning the existing members copied from the model
		// plus the new ones, not just the additions.
		List<ContactGroupMemberModel> totalMembers = new ArrayList<>();
		groupModel.copyMembersTo(totalMembers);
		totalMembers.addAll(newMembers);

		HttpCallback httpCallback = new HttpCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				// The local model is changed only after the server accepts the roster. The store
				// write and the broadcast run in the background, and onPostExecute then refreshes
				// the views on the main thread.
				new DBAsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						for (ContactGroupMemberModel member : newMembers) {
							groupModel.addMember(member);
						}
						ContactManager.saveContactGroup(groupModel);
						Config.broadcastAction("ContactGroupsChangedNotification");
						return null;
					}

					@Override
					protected void onPostExecute(Object o) {
						super.onPostExecute(o);
						getBaseActivity().dismissCentralProgress();
						refreshViews(groupModel);
						getUi().onUiRefresh();
						// Cleared only after the views are rebuilt, so onResume can reload
						// normally again.
						skipRefresh = false;
					}
				}.execute();
			}

			@Override
			public void onFailure(HttpRequestError error) {
				getBaseActivity().dismissCentralProgress();
				HttpErrorHandler.showErrorToast(error);
				skipRefresh = false;
			}
		};

		ContactManager.saveContactGroupMembersRequest(groupModel.getServerId(), totalMembers, httpCallback);
	}

	/**
	 * Does nothing when no model is set, and the listener is not called then. On success imageUri
	 * is the invite URL, which is the value callers store as qrCodeUrl. An empty URL is
	 * reported through onLoadingFailed.
	 */
	private void loadInviteQrCode(final ImageLoadingListener listener) {
		if(groupModel != null) {
			ContactManager.getContactGroupInviteURLRequest(groupModel.getServerId(), new HttpCallback() {
				@Override
				public void onSuccess(JSONObject data) {
					// optString returns an empty string when the key is absent, and that case goes
					// to the failure branch below.
					String url = data.optString("url");
					if (!TextUtils.isEmpty(url)) {
						ImageLoader.getInstance().loadImage(url, ImageConfig.getPlainOptionsCopy(), listener);
					} else if (listener != null) {
						listener.onLoadingFailed(null, null, null);
					}
				}

				@Override
				public void onFailure(HttpRequestError error) {
					HttpErrorHandler.logError(error);
					if (listener != null) {
						listener.onLoadingFailed(null, null, null);
					}
				}
			});
		}
	}
}
