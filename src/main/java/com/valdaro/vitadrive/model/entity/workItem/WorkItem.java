/*
 * Parcelable entity for one driver work item: its id and owner, a ServiceType, display texts,
 * company details, completion status and its text, a UETDS link, a note and one slot per kind of
 * service detail object. Items are ordered by name through compareTo. equals and hashCode look
 * only at the id inherited from AbstractEntity, so two items with the same id are equal even if
 * every other field differs. writeToParcel and the protected Parcel constructor must walk the
 * fields in the same order, starting with that id, and CREATOR ties the Parcel constructor to
 * Android's unparceling.
 */
package com.valdaro.vitadrive.model.entity.workItem;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdaro.vitadrive.model.entity.AbstractEntity;
import com.valdaro.vitadrive.model.entity.ServiceType;

public class WorkItem extends AbstractEntity implements Comparable<WorkItem>,Parcelable{

    private long userId;
    /**
     * Travels through a Parcel as its ordinal, with -1 standing for null.
     */
    private ServiceType serviceType;

    /**
     * Servisin başlık bilgisi.
     * */
    private String title;

    /***
     * Servisin ismi.
     */
    private String name;

    /***
     * Servis informasyonlarını tutan alan.
     */
    private String description;

    /**
     * Firma logosu
     */
    private String imageURL;

    /**
     * Firma ismi
     */
    private String companyName;

    /**
     * Eğer servis personel servisi ise burada detayları tutuluyor.
     */
    private PersonnelService personnelService;

    /**
     * Eğer servis okul servisi ise burada detayları tutuluyor.
     */
    private SchoolService schoolService;

    /**
     * Eğer tur rehber hizmeti olacaksa burası set ediliyor.
     */
    private TourGuideService tourGuideService;

    /**
     * Eğer ring servisi olacaksa burası set ediliyor.
     */
    private RingService ringService;

    /**
     * Eğer özel transfer olacaksa burası set ediliyor.
     */
    private TransferService transferService;

    /**
     * Eğer özel servis olacaksa burası set ediliyor.
     */
    private PrivateService privateService;

    /**
     * Servise ait not.
     */
    private WorkItemNote workItemNote;


    /**
     * Tamamlanma durum kodu.
     */
    private int completionStatus;

    /**
     * Tamamlanma durumunun metni
     * {@link #completionStatus}
     */
    private String completionText;

    /**
     * UETDS adresi.
     */
    private String uetdsUrl;

    /**
     * Servisi devralan şoför bilgileri.
     */
    private String driverPhoneAndSSid;

    /**
     * The no-argument constructor leaves objects null and numbers at zero, so completionStatus
     * starts at 0 until set.
     */
    public WorkItem() {
    }


    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public ServiceType getServiceType() {
        return this.serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageURL() {
        return this.imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PersonnelService getPersonnelService() {
        return this.personnelService;
    }

    public void setPersonnelService(PersonnelService personnelService) {
        this.personnelService = personnelService;
    }

    public SchoolService getSchoolService() {
        return this.schoolService;
    }

    public void setSchoolService(SchoolService schoolService) {
        this.schoolService = schoolService;
    }

    public TourGuideService getTourGuideService() {
        return this.tourGuideService;
    }

    public void setTourGuideService(TourGuideService tourGuideService) {
        this.tourGuideService = tourGuideService;
    }

    public RingService getRingService() {
        return this.ringService;
    }

    public void setRingService(RingService ringService) {
        this.ringService = ringService;
    }

    public TransferService getTransferService() {
        return this.transferService;
    }

    public void setTransferService(TransferService transferService) {
        this.transferService = transferService;
    }

    public PrivateService getPrivateService() {
        return this.privateService;
    }

    public void setPrivateService(PrivateService privateService) {
        this.privateService = privateService;
    }

    public WorkItemNote getWorkItemNote() {
        return this.workItemNote;
    }

    public void setWorkItemNote(WorkItemNote workItemNote) {
        this.workItemNote = workItemNote;
    }

    public int getCompletionStatus() {
        return this.completionStatus;
    }

    public void setCompletionStatus(int completionStatus) {
        this.completionStatus = completionStatus;
    }

    public String getCompletionText() {
        return this.completionText;
    }

    public void setCompletionText(String completionText) {
        this.completionText = completionText;
    }

    public String getUetdsUrl() {
        return this.uetdsUrl;
    }

    public void setUetdsUrl(String uetdsUrl) {
        this.uetdsUrl = uetdsUrl;
    }

    public String getDriverPhoneAndSSid() {
        return this.driverPhoneAndSSid;
    }

    public void setDriverPhoneAndSSid(String driverPhoneAndSSid) {
        this.driverPhoneAndSSid = driverPhoneAndSSid;
    }

    /**
     * Orders items by comparing their names as Java strings, so ordering is case-sensitive with
     * uppercase letters before lowercase ones; for example, "Zeta" sorts before "alpha". A null
     * name on either item throws NullPointerException.
     */
    @Override
    public int compareTo(WorkItem workItem) {
        return name.compareTo(workItem.name);
    }

    /**
     * Equality depends only on the id and ignores the name, whereas compareTo ignores the id. Two
     * items with the same name but different ids therefore compare as 0 yet are not equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof WorkItem && ((WorkItem) o).getId() == getId();
    }

    /**
     * Hashes the same id that equals compares, so equal items land in the same hash bucket, as
     * HashMap and HashSet require.
     */
    @Override
    public int hashCode() {
        return Long.hashCode(getId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the inherited id first, then scalars and strings, then the seven nested Parcelables,
     * and finally driverPhoneAndSSid; the Parcel constructor must read in this exact order. A null
     * serviceType is written as -1, while the constant at position 2 is written as 2.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.getId());
        dest.writeLong(this.userId);
        dest.writeInt(this.serviceType == null ? -1 : this.serviceType.ordinal());
        dest.writeString(this.title);
        dest.writeString(this.name);
        dest.writeString(this.imageURL);
        dest.writeString(this.companyName);
        dest.writeString(this.description);
        // completionStatus is a plain int with no range check here and is passed through
        // unchanged.
        dest.writeInt(this.completionStatus);
        dest.writeString(this.completionText);
        dest.writeString(this.uetdsUrl);
        dest.writeParcelable(this.personnelService, flags);
        dest.writeParcelable(this.schoolService, flags);
        dest.writeParcelable(this.tourGuideService, flags);
        dest.writeParcelable(this.ringService, flags);
        dest.writeParcelable(this.transferService, flags);
        dest.writeParcelable(this.privateService, flags);
        dest.writeParcelable(this.workItemNote, flags);
        dest.writeString(this.driverPhoneAndSSid);
    }

    /**
     * Restores fields in the order writeToParcel wrote them, setting the id through setId because
     * the id belongs to AbstractEntity.
     */
    protected WorkItem(Parcel in) {
        this.setId(in.readLong());
        this.userId = in.readLong();
        int tmpServiceType = in.readInt();
        // Maps the stored ordinal back to a constant, so it relies on ServiceType having the same
        // constant order when reading as when writing. A stored -1 gives back null.
        this.serviceType = tmpServiceType == -1 ? null : ServiceType.values()[tmpServiceType];
        this.title = in.readString();
        this.name = in.readString();
        this.imageURL = in.readString();
        this.companyName = in.readString();
        this.description = in.readString();
        this.completionStatus = in.readInt();
        this.completionText = in.readString();
        this.uetdsUrl = in.readString();
        // Each nested object is read with its own class loader so Android can locate its CREATOR.
        // Any of them comes back null if it was null when written.
        this.personnelService = in.readParcelable(PersonnelService.class.getClassLoader());
        this.schoolService = in.readParcelable(SchoolService.class.getClassLoader());
        this.tourGuideService = in.readParcelable(TourGuideService.class.getClassLoader());
        this.ringService = in.readParcelable(RingService.class.getClassLoader());
        this.transferService = in.readParcelable(TransferService.class.getClassLoader());
        this.privateService = in.readParcelable(PrivateService.class.getClassLoader());
        this.workItemNote = in.readParcelable(WorkItemNote.class.getClassLoader());
        // driverPhoneAndSSid is written last, so it must stay the last read.
        this.driverPhoneAndSSid = in.readString();
    }

    /**
     * Android's entry point for rebuilding WorkItem instances from a Parcel and allocating typed
     * arrays.
     */
    public static final Parcelable.Creator<WorkItem> CREATOR = new Parcelable.Creator<WorkItem>() {
        @Override
        public WorkItem createFromParcel(Parcel source) {
            return new WorkItem(source);
        }

        @Override
        public WorkItem[] newArray(int size) {
            return new WorkItem[size];
        }
    };
}
