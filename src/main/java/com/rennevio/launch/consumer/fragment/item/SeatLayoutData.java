/*
 * Collects the state of one chosen trip as it moves from screen to screen: trip identifiers and
 * display values, the search it came from, the boarding points on offer, the raw seat layout as
 * JSON, and later the cabins and boarding point the user picks. It is filled in stages through
 * setters, so fields not yet reached stay null or zero. PassengerInfoData and PaymentDetailsData
 * each wrap one. writeToParcel writes nine scalar fields, the nested search, the two lists, the
 * JSON string and the chosen boarding point, and the Parcel constructor reads them back in that
 * same sequence.
 */
package com.rennevio.launch.consumer.fragment.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The chosen trip on its way through cabin, boarding point and passenger screens: the trip, its
 * boarding points, the seat layout JSON, and the chosen cabins and boarding point.
 */
public class SeatLayoutData implements Parcelable {

    private String tripId;
    private String tripRouteId;
    private String journeyTime;
    private int availableSeats;
    private String operatorName;
    private int companyId;
    private String busType;
    private int minSeat;
    /**
     * minSeat and maxSeat are stored as given. Nothing here ties them to each other or to
     * availableSeats.
     */
    private int maxSeat;
    private BookTicketData bookTicketData;
    /**
     * Typed as a List of Parcelable so writeList can store it. The items are expected to be
     * BoardingPointData, and the loader passed on read must be able to find that class.
     */
    private List<Parcelable> boardingPointDataList;
    private List<Parcelable> selectedSeat;
    /**
     * Kept as a JSON string rather than as parsed objects, so whoever uses it must parse it again.
     */
    private String seatLayoutAsJson;
    private BoardingPointData selectedBoardingPoint;

    /**
     * Leaves every field unset, and setters are called as each screen adds its part.
     */
    public SeatLayoutData() {
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getTripRouteId() {
        return tripRouteId;
    }

    public void setTripRouteId(String tripRouteId) {
        this.tripRouteId = tripRouteId;
    }

    public void setJourneyTime(String journeyTime) {
        this.journeyTime = journeyTime;
    }

    public void setAvailableSeats(int availableSeats) {
        this.availableSeats = availableSeats;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public void setMinSeat(int minSeat) {
        this.minSeat = minSeat;
    }

    public void setMaxSeat(int maxSeat) {
        this.maxSeat = maxSeat;
    }

    public BookTicketData getBookTicketData() {
        return bookTicketData;
    }

    public void setBookTicketData(BookTicketData bookTicketData) {
        this.bookTicketData = bookTicketData;
    }

    /**
     * BoardingPointData items.
     */
    public List<Parcelable> getBoardingPointDataList() {
        return boardingPointDataList;
    }

    public void setBoardingPointDataList(List<Parcelable> boardingPointDataList) {
        this.boardingPointDataList = boardingPointDataList;
    }

    /**
     * SeatNumberData items.
     */
    public List<Parcelable> getSelectedSeat() {
        return selectedSeat;
    }

    public void setSelectedSeat(List<Parcelable> selectedSeat) {
        this.selectedSeat = selectedSeat;
    }

    public String getSeatLayoutAsJson() {
        return seatLayoutAsJson;
    }

    public void setSeatLayoutAsJson(String seatLayoutAsJson) {
        this.seatLayoutAsJson = seatLayoutAsJson;
    }

    public BoardingPointData getSelectedBoardingPoint() {
        return selectedBoardingPoint;
    }

    public void setSelectedBoardingPoint(BoardingPointData selectedBoardingPoint) {
        this.selectedBoardingPoint = selectedBoardingPoint;
    }

    public static final Creator<SeatLayoutData> CREATOR = new Creator<SeatLayoutData>() {
        @Override
        public SeatLayoutData createFromParcel(Parcel in) {
            return new SeatLayoutData(in);
        }

        @Override
        public SeatLayoutData[] newArray(int size) {
            return new SeatLayoutData[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them. A null list reads back as null.
     */
    @SuppressWarnings("unchecked")
    protected SeatLayoutData(Parcel in) {
        tripId = in.readString();
        tripRouteId = in.readString();
        journeyTime = in.readString();
        availableSeats = in.readInt();
        operatorName = in.readString();
        companyId = in.readInt();
        busType = in.readString();
        minSeat = in.readInt();
        maxSeat = in.readInt();
        bookTicketData = in.readParcelable(BookTicketData.class.getClassLoader());
        // readArrayList returns a raw ArrayList, which is why the unchecked warning is suppressed.
        // Each element is rebuilt through its own CREATOR using the given class loader.
        boardingPointDataList = in.readArrayList(BoardingPointData.class.getClassLoader());
        selectedSeat = in.readArrayList(SeatNumberData.class.getClassLoader());
        seatLayoutAsJson = in.readString();
        selectedBoardingPoint = in.readParcelable(BoardingPointData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tripId);
        dest.writeString(tripRouteId);
        dest.writeString(journeyTime);
        dest.writeInt(availableSeats);
        dest.writeString(operatorName);
        dest.writeInt(companyId);
        dest.writeString(busType);
        dest.writeInt(minSeat);
        dest.writeInt(maxSeat);
        dest.writeParcelable(bookTicketData, flags);
        // writeList stores each element together with its class name, so the lists can hold only
        // values that Parcel knows how to write, such as these Parcelables.
        dest.writeList(boardingPointDataList);
        dest.writeList(selectedSeat);
        dest.writeString(seatLayoutAsJson);
        // The chosen boarding point is written separately from the list. After a read it is its
        // own copy, not the same object as any list entry.
        dest.writeParcelable(selectedBoardingPoint, flags);
    }
}
