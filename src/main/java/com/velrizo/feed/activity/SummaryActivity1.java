package com.velrizo.feed.activity;

/**
 * The summary screen for the free-text template (SummaryTemplate.TEMPLATE_DETAIL): the same
 * screen as SummaryActivity, started under its own name.
 */
public class SummaryActivity1 extends SummaryActivity {
}
