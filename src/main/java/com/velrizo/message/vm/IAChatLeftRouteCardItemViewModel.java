/*
 * Holds the route rows and bottom buttons of a route card in the assistant chat. bindContent
 * disposes the card once by clearing every route's click listener and calling release.
 * changeTravelType lets the parent class update first, then rewrites the first route's title and
 * icon.
 */
package com.velrizo.message.vm;

import com.velrizo.R;
import com.velrizo.message.vm.abs.IAWithBottomButtonsCardItemViewModel;
import com.velrizo.message.widget.IAChatLeftRouteCardItemView;
import com.velrizo.models.AssistantMessageModel;
import com.velrizo.models.AssistantRouteModel;
import com.velrizo.moment.vm.ColorButtonViewModel;

public class IAChatLeftRouteCardItemViewModel extends IAWithBottomButtonsCardItemViewModel<IAChatLeftRouteCardItemView> {

    private RouteItemViewModel[] routes;

    private boolean disposed;

    public IAChatLeftRouteCardItemViewModel(RouteItemViewModel[] routes, ColorButtonViewModel[] buttons, AssistantMessageModel message) {
        this.routes = routes;
        this.buttons = buttons;
        this.assistantMessage = message;
    }

    public RouteItemViewModel[] getRoutes() {
        return routes;
    }

    @Override
    public void bindContent() {
        if (!disposed) {
            disposed = true;
            // A null routes array is tolerated here, unlike in changeTravelType.
            if (routes != null) for (RouteItemViewModel vm : routes) vm.clearClickListener();
            release();
        }
    }

    public void setRoutes(RouteItemViewModel[] routes) {
        this.routes = routes;
    }

    @Override
    public void changeTravelType(int type) {
        super.changeTravelType(type);
        int icon;
        // Type 1 picks icon_car, 3 picks icon_walk and any other value icon_subway; the title
        // comes from AssistantRouteModel.getTravelTypeText for the same type.
        switch (type) {
            case 1: icon = R.drawable.icon_car; break;
            case 3: icon = R.drawable.icon_walk; break;
            default: icon = R.drawable.icon_subway; break;
        }
        // Needs at least one route: a null or empty array throws here.
        routes[0].setTitle(AssistantRouteModel.getTravelTypeText(type));
        routes[0].setIconRes(icon);
        release();
    }
}
