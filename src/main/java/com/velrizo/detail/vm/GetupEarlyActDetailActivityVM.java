package com.velrizo.detail.vm;

import com.velrizo.R;
import com.velrizo.detail.model.ActDetailModel;
import com.velrizo.detail.model.GetupEarlyActDetailModel;
import com.velrizo.detail.model.abs.DetailModel;
import com.velrizo.detail.transferdata.DetailActivityIntentData;
import com.velrizo.models.ActInstance;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;

/**
 * Detail activity VM for the early-rise activity. Its model is always the GetupEarlyActDetailModel
 * that prepareData stores.
 */
public class GetupEarlyActDetailActivityVM extends ActDetailActivityVM {

    @Override
    public ActDetailModel getActDetailModel() {
        return getGetupEarlyDetailModel();
    }

    @Override
    public DetailModel getDetailModel() {
        return getGetupEarlyDetailModel();
    }


    @Override
    protected void prepareData(DetailActivityIntentData para) {
        CalendarEventModel event = para.getEventModel();
        CalendarInstance instance = para.getInstance();
        ActInstance activity = para.getActInstance();

        model = new GetupEarlyActDetailModel(instance, event, activity, this);

    }

    /**
     * This is an unchecked cast of the inherited model. It holds because prepareData only ever
     * assigns a GetupEarlyActDetailModel.
     */
    public GetupEarlyActDetailModel getGetupEarlyDetailModel() {
        return (GetupEarlyActDetailModel) model;
    }

    @Override
    public String getExtraTitle() {
        return "drawable://" + R.drawable.icon_getup_early_extra_title;
    }

}
