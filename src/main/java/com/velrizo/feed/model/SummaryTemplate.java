/*
 * Builds and serializes meeting-summary screens. createViewModel picks ADD, EDIT or VIEW from the
 * feed model and the signed-in user, reads the stored template number, and fills detail rows from
 * either four default prompts (list template) or one placeholder (detail template). Any "detail"
 * strings parsed from the stored JSON content are then laid over those rows by index. toJson goes
 * the other way: it gathers row contents from a SummaryActivityViewModel and wraps them with the
 * mode and title into a map that Gson turns into JSON. Both templates store rows as a JSON array
 * of objects with a single "detail" key.
 */
package com.velrizo.feed.model;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.google.gson.Gson;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.feed.vm.SummaryActivityViewModel;
import com.velrizo.feed.vm.SummaryDetailItemViewModel;
import com.velrizo.models.FeedModel;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SummaryTemplate {
    /**
     * Template numbers kept in summary data and written to the payload "template" field; 0 lays
     * out the four default prompts, 1 a single free-text placeholder.
     */
    public static final int TEMPLATE_LIST = 0;
    public static final int TEMPLATE_DETAIL = 1;

    /**
     * Value written to the payload "type" field of every serialized summary, paired with the
     * resource text in buildPayload.
     */
    public static final int TYPE_UNSUPPORTED = 4;

    /**
     * Any mode other than the two template numbers leaves content null.
     */
    public static String toJson(SummaryActivityViewModel viewModel) {
        Collection content = null;
        switch (viewModel.getMode()) {
            case TEMPLATE_LIST:
                content = collectDetails(viewModel);
                break;
            case TEMPLATE_DETAIL:
            	content = collectItems(viewModel);
                break;
        }

        // getTitleItem() must be non-null; its content becomes the payload title.
        Map<String, Object> data = buildPayload(viewModel.getMode(), viewModel.getTitleItem().getContent(), content);
        return new Gson().toJson(data);
    }

	@NonNull
	private static Map<String, Object> buildPayload(int mode, String title, Collection content) {
		Map<String, Object> data = new HashMap<>();
		// The type and text entries are the same for every summary, whatever the mode or content.
		data.put("type", TYPE_UNSUPPORTED);
		data.put("text", ResUtils.getString(R.string.feed_not_supported_in_current_version_text));
		data.put("template", mode);
		data.put("title", title);
		data.put("content", content);
		return data;
	}

	/**
	 * Returns null when a non-ADD summary has no summary data, or when its template is neither 0
	 * nor 1. ADD always uses the detail template with no stored data, so its rows are the bare
	 * placeholder.
	 */
	public static SummaryActivityViewModel createViewModel(FeedModel summary, String defaultSummaryTitle) {
		SummaryActivityViewModel.Type type = resolveType(summary);

		FeedModel.SummaryData data;
		int template;

		switch (type) {
			case ADD:
				data = null;
				template = SummaryTemplate.TEMPLATE_DETAIL;
				break;
			case EDIT:
			case VIEW:
			default:
				data = summary.getSummaryData();
				// Returning here also means buildViewModel only sees EDIT or VIEW with non-null
				// data, where it reads data.title.
				if (data == null) {
                    return null;
                }
				template = data.template;
				break;
		}

		// An unknown template number leaves this null, and buildViewModel then returns null.
		List<SummaryDetailItemViewModel> detailItems = null;
		switch (template) {
			case SummaryTemplate.TEMPLATE_LIST:
				detailItems = buildDetailItems(data, type);
				break;
			case SummaryTemplate.TEMPLATE_DETAIL:
				detailItems = buildDetailItemsWithPlaceholders(data, type);
				break;
		}

		SummaryActivityViewModel result = buildViewModel(summary, template, type, detailItems, defaultSummaryTitle);

		return result;
	}

	/**
	 * A null model means a new summary. Otherwise ownership decides: a creator id equal to the
	 * current user's id gives EDIT, anything else VIEW.
	 */
	private static SummaryActivityViewModel.Type resolveType(@Nullable FeedModel summary) {
		return summary == null ? SummaryActivityViewModel.Type.ADD : (summary.getCreatorId() == AccountManager.getUserId(ApplicationUtils.getAppContext()) ?
				SummaryActivityViewModel.Type.EDIT : SummaryActivityViewModel.Type.VIEW);
	}

	/**
	 * For ADD, the title, avatar, author and date come from the default title, the signed-in
	 * account and today. Otherwise they come from the stored summary, and the date prefers update
	 * time, then create time, then now, formatted relative to today.
	 */
	private static SummaryActivityViewModel buildViewModel(FeedModel summary, int template, SummaryActivityViewModel.Type type, List<SummaryDetailItemViewModel> detailItems, String defaultSummaryTitle) {
		SummaryActivityViewModel result = null;

		if (detailItems != null) {
			final FeedModel.SummaryData data = summary == null ? null : summary.getSummaryData();
			final String title, iconUri, author, date;

			if (type == SummaryActivityViewModel.Type.ADD) {
				title = defaultSummaryTitle;
				iconUri = AccountManager.getAvatarUrl(ApplicationUtils.getAppContext());
				author = AccountManager.getName(ApplicationUtils.getAppContext());
				date = StringUtils.formatDateRelativeToToday(new ZXDate());
			} else {
				title = data.title;
				iconUri = summary.getCreatorAvatarUrl();
				author = summary.getCreatorName();
				final Date d = !TextUtils.isEmpty(summary.getUpdateTime()) ? ZXDate.parse(summary.getUpdateTime())
						: (!TextUtils.isEmpty(summary.getCreateTime()) ?
								ZXDate.parse(summary.getCreateTime()) : new Date());

				date = StringUtils.formatDateRelativeToToday(new ZXDate(d));
			}

			result = new SummaryActivityViewModel(
					type,
					template,
					title,
					"会议纪要名称，不超过16个字",
					iconUri,
					author,
					date,
					detailItems,
					null,
					summary);
		}

        return result;
    }

    /**
     * Only items whose class is exactly SummaryDetailItemViewModel are kept; subclasses and other
     * row types are skipped. Each kept item becomes a one-entry map {"detail": content} in list
     * order, the same shape buildDetailItems parses back.
     */
    public static Collection collectDetails(SummaryActivityViewModel viewModel) {
    	List<Map<String, String>> result = new ArrayList<>();
        for (IViewModel item : viewModel.getItems()) {
            if (item.getClass() == SummaryDetailItemViewModel.class) {
                Map<String, String> details = new HashMap<>();
                details.put("detail", ((SummaryDetailItemViewModel) item).getContent());
                result.add(details);
            }
        }

        return result;
    }

    /**
     * The detail template is serialized the same way as the list template.
     */
    public static Collection collectItems(SummaryActivityViewModel viewModel) {
    	return collectDetails(viewModel);
    }

    /**
     * 构造默认数据条目；没有自定义的话，这些模板数据就是默认的数据。
     */
    public static List<SummaryDetailItemViewModel> defaultDetailItems() {
        // The three bold spans cover characters 3–4, 7–8 and 8–9 of their prompts (end index
        // exclusive). One StyleSpan instance is attached to three separate builders, and the
        // fourth prompt is a plain string with no span.
        List<SummaryDetailItemViewModel> detailItemViewModels = new ArrayList<>(4);
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        SpannableStringBuilder builder;

        builder = new SpannableStringBuilder("会议的主题是什么？");
        builder.setSpan(span, 3, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        detailItemViewModels.add(new SummaryDetailItemViewModel(builder, "会议的主题", "总结本次会议主要的议题...", ""));

        builder = new SpannableStringBuilder("会议确定了什么决策？");
        builder.setSpan(span, 7, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        detailItemViewModels.add(new SummaryDetailItemViewModel(builder, "会议的决策", "会议确定的决策，时间节点及负责人...", ""));

        builder = new SpannableStringBuilder("会议分配了什么新任务？");
        builder.setSpan(span, 8, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        detailItemViewModels.add(new SummaryDetailItemViewModel(builder, "分配的任务", "记录会议分配的新任务及负责人...", ""));

        detailItemViewModels.add(new SummaryDetailItemViewModel("其他会议内容？", "其他会议内容", "记录其他会议重要内容...", ""));

        return detailItemViewModels;
    }

    /**
     * 根据FeedModel来构建DetailItemViewModels
     */
    private static List<SummaryDetailItemViewModel> buildDetailItems(FeedModel.SummaryData data, SummaryActivityViewModel.Type type) {
        // Starts from the four default prompts and overwrites their contents by index. For
        // example, a stored array of six objects fills rows 0–3 and drops the last two, while two
        // objects fill rows 0–1 and leave rows 2–3 as built.
        List<SummaryDetailItemViewModel> detailsItem = defaultDetailItems();

        // Null or empty content skips both the overlay and the VIEW pruning, so every default row
        // is returned.
        if (data != null && !TextUtils.isEmpty(data.content)) {
            JSONArray json = null;
            try {
                json = new JSONArray(data.content);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (json != null) {
                int i = 0;
                int count = json.length();
                while (i < count) {
                    String detail = json.optJSONObject(i).optString("detail");

                    // 用提供的数据覆盖默认数据，多出的数据忽略
                    if (i > detailsItem.size() - 1) {
                        break;
                    }

                    detailsItem.get(i).setContent(detail);

                    i++;
                }
            }

            // Only VIEW prunes rows. Walking backwards keeps the remaining indices valid while
            // rows with empty content are removed, so only answered prompts remain; ADD and EDIT
            // keep every row.
            switch (type) {
                case ADD:
                    break;
                case EDIT:
                    break;
                case VIEW:
                    for (int i = detailsItem.size() - 1; i >= 0; i--) {
                        if (TextUtils.isEmpty(detailsItem.get(i).getContent())) {
                            detailsItem.remove(i);
                        }
                    }
                    break;
            }
        }

        return detailsItem;
    }

	/**
	 * A one-row list with only the hint text set; the capacity of 4 is just an initial size.
	 */
	public static List<SummaryDetailItemViewModel> createPlaceholderDetails() {
		List<SummaryDetailItemViewModel> detailItemViewModels = new ArrayList<>(4);
		detailItemViewModels.add(new SummaryDetailItemViewModel("", "", "记录本次会议的重要内容", ""));
		return detailItemViewModels;
	}

	private static List<SummaryDetailItemViewModel> buildDetailItemsWithPlaceholders(FeedModel.SummaryData data, SummaryActivityViewModel.Type type) {
		// Same overlay as buildDetailItems but onto a single placeholder row, so only the first
		// stored detail is used and any further ones are ignored.
		List<SummaryDetailItemViewModel> detailsItem = createPlaceholderDetails();

		if (data != null && !TextUtils.isEmpty(data.content)) {
			JSONArray json = null;
			try {
				json = new JSONArray(data.content);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (json != null) {
				int i = 0;
				int count = json.length();
				while (i < count) {
					String detail = json.optJSONObject(i).optString("detail");

					// 用提供的数据覆盖占位数据，多出的数据忽略
					if (i > detailsItem.size() - 1) {
						break;
					}

					detailsItem.get(i).setContent(detail);

					i++;
				}
			}

			switch (type) {
				case ADD:
					break;
				case EDIT:
					break;
				case VIEW:
					// In VIEW mode an empty first detail removes the only row, which leaves an
					// empty list.
					for (int i = detailsItem.size() - 1; i >= 0; i--) {
						if (TextUtils.isEmpty(detailsItem.get(i).getContent())) {
							detailsItem.remove(i);
						}
					}
					break;
			}
		}

		return detailsItem;
	}
}
