/*
 * Holds one instance of each of the fourteen DAO classes behind a single shared object, reached
 * through getInstance. All DAOs are created together when the singleton is built, and every getter
 * returns the same object on each call, so callers across the app share these DAO instances.
 */
package com.valdaro.vitadrive.model;

import com.valdaro.vitadrive.model.dao.DailyWorkOrderDAO;
import com.valdaro.vitadrive.model.dao.DailyWorkOrderResultDAO;
import com.valdaro.vitadrive.model.dao.DeviceInfoDAO;
import com.valdaro.vitadrive.model.dao.DeviceSessionHistoryDAO;
import com.valdaro.vitadrive.model.dao.HelpDAO;
import com.valdaro.vitadrive.model.dao.LocationInfoDAO;
import com.valdaro.vitadrive.model.dao.NotificationDAO;
import com.valdaro.vitadrive.model.dao.NotificationTokenDAO;
import com.valdaro.vitadrive.model.dao.OfferedWorkItemDAO;
import com.valdaro.vitadrive.model.dao.SessionEventDAO;
import com.valdaro.vitadrive.model.dao.UserDAO;
import com.valdaro.vitadrive.model.dao.ValidationCodeDAO;
import com.valdaro.vitadrive.model.dao.ValidationCodeRequestDAO;
import com.valdaro.vitadrive.model.dao.WorkItemDAO;

public final class DBContext {

    /**
     * Created during class initialization, which the JVM runs once, so every thread that calls
     * getInstance gets this same object. Instance field initializers run inside the constructor,
     * so the DAO fields below are set before this assignment completes even though they appear
     * later in the file.
     */
    private static final DBContext DB_CONTEXT = new DBContext();

    /**
     * Private so no other instance can be made outside this class.
     */
    private DBContext() {
    }

    public static DBContext getInstance() {
        return DB_CONTEXT;
    }

    /**
     * Each DAO field is final and built once with its no-argument constructor; the reference never
     * changes after construction.
     */
    private final UserDAO userDAO = new UserDAO();

    private final ValidationCodeRequestDAO validationCodeRequestDAO = new ValidationCodeRequestDAO();

    private final SessionEventDAO sessionEventDAO = new SessionEventDAO();

    private final DeviceSessionHistoryDAO deviceSessionHistoryDAO = new DeviceSessionHistoryDAO();

    private final ValidationCodeDAO validationCodeDAO = new ValidationCodeDAO();

    private final DeviceInfoDAO deviceInfoDAO = new DeviceInfoDAO();

    private final LocationInfoDAO locationInfoDAO = new LocationInfoDAO();

    private final NotificationDAO notificationDAO = new NotificationDAO();

    private final WorkItemDAO workItemDAO = new WorkItemDAO();

    private final OfferedWorkItemDAO offeredWorkItemDAO = new OfferedWorkItemDAO();

    private final DailyWorkOrderDAO dailyWorkOrderDAO = new DailyWorkOrderDAO();

    private final HelpDAO helpDAO = new HelpDAO();

    private final DailyWorkOrderResultDAO dailyWorkOrderResultDAO = new DailyWorkOrderResultDAO();

    private final NotificationTokenDAO notificationTokenDAO = new NotificationTokenDAO();

    /**
     * Getters hand out the shared DAO itself rather than a new one, so any state a DAO holds is
     * seen by all callers.
     */
    public UserDAO getUserDAO() {
        return userDAO;
    }

    public ValidationCodeRequestDAO getValidationCodeRequestDAO() {
        return validationCodeRequestDAO;
    }

    public SessionEventDAO getSessionEventDAO() {
        return sessionEventDAO;
    }

    public DeviceSessionHistoryDAO getDeviceSessionHistoryDAO() {
        return deviceSessionHistoryDAO;
    }

    public ValidationCodeDAO getValidationCodeDAO() {
        return validationCodeDAO;
    }

    public DeviceInfoDAO getDeviceInfoDAO() {
        return deviceInfoDAO;
    }

    public LocationInfoDAO getLocationInfoDAO() {
        return locationInfoDAO;
    }

    public NotificationDAO getNotificationDAO() {
        return notificationDAO;
    }

    public WorkItemDAO getWorkItemDAO() {
        return workItemDAO;
    }

    public OfferedWorkItemDAO getOfferedWorkItemDAO() {
        return offeredWorkItemDAO;
    }

    public DailyWorkOrderDAO getDailyWorkOrderDAO() {
        return dailyWorkOrderDAO;
    }

    public HelpDAO getHelpDAO() {
        return helpDAO;
    }

    public DailyWorkOrderResultDAO getDailyWorkOrderResultDAO() {
        return dailyWorkOrderResultDAO;
    }

    public NotificationTokenDAO getNotificationTokenDAO() {
        return notificationTokenDAO;
    }
}
