package com.velrizo.attendee.model;

import com.velrizo.http.HttpRequestError;

import java.util.List;

/**
 * One page of members, or the error that ended the request. location is the page index,
 * count the page size and totalCount the member count the server reported.
 */
public class AllMemberResponse<T> {

    public List<T> members;
    public int location;
    public int count;
    public int totalCount;
    public HttpRequestError error;

    public AllMemberResponse(HttpRequestError error) {
        this.error = error;
    }

    public AllMemberResponse(List<T> members, int location, int count, int totalCount) {
        this.members = members;
        this.location = location;
        this.count = count;
        this.totalCount = totalCount;
    }

    public boolean isSuccess() {
        return error == null;
    }
}
