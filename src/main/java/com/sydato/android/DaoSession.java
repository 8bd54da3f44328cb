/*
 * Builds one greenDAO session over a single SQLiteDatabase that owns seventeen DAOs, one per
 * entity type. The constructor takes a shared config for each DAO class from the map and clones
 * it. It gives the clone an identity scope of the requested type, builds the DAO from that clone
 * and this session, and registers the DAO under its entity class so the generic session methods of
 * AbstractDaoSession can find it. Callers then reach each DAO through its getter. clear() empties
 * the identity scopes of all seventeen configs at once and leaves the DAOs and the database
 * untouched.
 */
package com.sydato.android;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session configs, each a clone taken in the constructor. They are kept as fields so
     * clear() can still reach the identity scope of every DAO after construction.
     */
    private final DaoConfig messageDaoConfig;
    private final DaoConfig taskDaoConfig;
    private final DaoConfig mysTaskDaoConfig;
    private final DaoConfig alertDaoConfig;
    private final DaoConfig mysAlertDaoConfig;
    private final DaoConfig guideMenuStateDaoConfig;
    private final DaoConfig currentUserDaoConfig;
    private final DaoConfig providerAccountDaoConfig;
    private final DaoConfig todoListDaoConfig;
    private final DaoConfig todoListDetailsDaoConfig;
    private final DaoConfig todoItemDaoConfig;
    private final DaoConfig todoItemContentDaoConfig;
    private final DaoConfig todoItemRankDaoConfig;
    private final DaoConfig myScheduleItemDaoConfig;
    private final DaoConfig noteDaoConfig;
    private final DaoConfig userLikeDaoConfig;
    private final DaoConfig eventConnectionDaoConfig;

    /**
     * Built once in the constructor and final, so each getter returns the same DAO instance for
     * the whole life of the session.
     */
    private final MessageDao messageDao;
    private final TaskDao taskDao;
    private final MysTaskDao mysTaskDao;
    private final AlertDao alertDao;
    private final MysAlertDao mysAlertDao;
    private final GuideMenuStateDao guideMenuStateDao;
    private final CurrentUserDao currentUserDao;
    private final ProviderAccountDao providerAccountDao;
    private final TodoListDao todoListDao;
    private final TodoListDetailsDao todoListDetailsDao;
    private final TodoItemDao todoItemDao;
    private final TodoItemContentDao todoItemContentDao;
    private final TodoItemRankDao todoItemRankDao;
    private final MyScheduleItemDao myScheduleItemDao;
    private final NoteDao noteDao;
    private final UserLikeDao userLikeDao;
    private final EventConnectionDao eventConnectionDao;

    /**
     * The map must hold an entry for each of the seventeen DAO classes below: a missing key makes
     * get return null, the clone call then throws NullPointerException, and construction is
     * aborted. type is applied unchanged to every config, so all DAOs of one session use the same
     * kind of identity scope.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each config is cloned before initIdentityScope is called, and only the clone is stored
        // and given to the DAO, so the shared map entry is never the object this session changes.
        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        taskDaoConfig = daoConfigMap.get(TaskDao.class).clone();
        taskDaoConfig.initIdentityScope(type);

        mysTaskDaoConfig = daoConfigMap.get(MysTaskDao.class).clone();
        mysTaskDaoConfig.initIdentityScope(type);

        alertDaoConfig = daoConfigMap.get(AlertDao.class).clone();
        alertDaoConfig.initIdentityScope(type);

        mysAlertDaoConfig = daoConfigMap.get(MysAlertDao.class).clone();
        mysAlertDaoConfig.initIdentityScope(type);

        guideMenuStateDaoConfig = daoConfigMap.get(GuideMenuStateDao.class).clone();
        guideMenuStateDaoConfig.initIdentityScope(type);

        currentUserDaoConfig = daoConfigMap.get(CurrentUserDao.class).clone();
        currentUserDaoConfig.initIdentityScope(type);

        providerAccountDaoConfig = daoConfigMap.get(ProviderAccountDao.class).clone();
        providerAccountDaoConfig.initIdentityScope(type);

        todoListDaoConfig = daoConfigMap.get(TodoListDao.class).clone();
        todoListDaoConfig.initIdentityScope(type);

        todoListDetailsDaoConfig = daoConfigMap.get(TodoListDetailsDao.class).clone();
        todoListDetailsDaoConfig.initIdentityScope(type);

        todoItemDaoConfig = daoConfigMap.get(TodoItemDao.class).clone();
        todoItemDaoConfig.initIdentityScope(type);

        todoItemContentDaoConfig = daoConfigMap.get(TodoItemContentDao.class).clone();
        todoItemContentDaoConfig.initIdentityScope(type);

        todoItemRankDaoConfig = daoConfigMap.get(TodoItemRankDao.class).clone();
        todoItemRankDaoConfig.initIdentityScope(type);

        myScheduleItemDaoConfig = daoConfigMap.get(MyScheduleItemDao.class).clone();
        myScheduleItemDaoConfig.initIdentityScope(type);

        noteDaoConfig = daoConfigMap.get(NoteDao.class).clone();
        noteDaoConfig.initIdentityScope(type);

        userLikeDaoConfig = daoConfigMap.get(UserLikeDao.class).clone();
        userLikeDaoConfig.initIdentityScope(type);

        eventConnectionDaoConfig = daoConfigMap.get(EventConnectionDao.class).clone();
        eventConnectionDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config is prepared, because each DAO takes its config,
        // identity scope included, at construction. Passing this gives every DAO a reference back
        // to the session.
        messageDao = new MessageDao(messageDaoConfig, this);
        taskDao = new TaskDao(taskDaoConfig, this);
        mysTaskDao = new MysTaskDao(mysTaskDaoConfig, this);
        alertDao = new AlertDao(alertDaoConfig, this);
        mysAlertDao = new MysAlertDao(mysAlertDaoConfig, this);
        guideMenuStateDao = new GuideMenuStateDao(guideMenuStateDaoConfig, this);
        currentUserDao = new CurrentUserDao(currentUserDaoConfig, this);
        providerAccountDao = new ProviderAccountDao(providerAccountDaoConfig, this);
        todoListDao = new TodoListDao(todoListDaoConfig, this);
        todoListDetailsDao = new TodoListDetailsDao(todoListDetailsDaoConfig, this);
        todoItemDao = new TodoItemDao(todoItemDaoConfig, this);
        todoItemContentDao = new TodoItemContentDao(todoItemContentDaoConfig, this);
        todoItemRankDao = new TodoItemRankDao(todoItemRankDaoConfig, this);
        myScheduleItemDao = new MyScheduleItemDao(myScheduleItemDaoConfig, this);
        noteDao = new NoteDao(noteDaoConfig, this);
        userLikeDao = new UserLikeDao(userLikeDaoConfig, this);
        eventConnectionDao = new EventConnectionDao(eventConnectionDaoConfig, this);

        // registerDao keys each DAO by its entity class. This is how AbstractDaoSession's
        // entity-typed methods such as insert or load pick the right DAO, so an entity class not
        // registered here has no DAO in this session.
        registerDao(Message.class, messageDao);
        registerDao(Task.class, taskDao);
        registerDao(MysTask.class, mysTaskDao);
        registerDao(Alert.class, alertDao);
        registerDao(MysAlert.class, mysAlertDao);
        registerDao(GuideMenuState.class, guideMenuStateDao);
        registerDao(CurrentUser.class, currentUserDao);
        registerDao(ProviderAccount.class, providerAccountDao);
        registerDao(TodoList.class, todoListDao);
        registerDao(TodoListDetails.class, todoListDetailsDao);
        registerDao(TodoItem.class, todoItemDao);
        registerDao(TodoItemContent.class, todoItemContentDao);
        registerDao(TodoItemRank.class, todoItemRankDao);
        registerDao(MyScheduleItem.class, myScheduleItemDao);
        registerDao(Note.class, noteDao);
        registerDao(UserLike.class, userLikeDao);
        registerDao(EventConnection.class, eventConnectionDao);
    }
    
    /**
     * Empties the identity scope of each of the seventeen DAOs, so later loads read rows from the
     * database again instead of returning cached entity objects. Entities already handed out are
     * not modified, and nothing is written or deleted.
     */
    public void clear() {
        messageDaoConfig.getIdentityScope().clear();
        taskDaoConfig.getIdentityScope().clear();
        mysTaskDaoConfig.getIdentityScope().clear();
        alertDaoConfig.getIdentityScope().clear();
        mysAlertDaoConfig.getIdentityScope().clear();
        guideMenuStateDaoConfig.getIdentityScope().clear();
        currentUserDaoConfig.getIdentityScope().clear();
        providerAccountDaoConfig.getIdentityScope().clear();
        todoListDaoConfig.getIdentityScope().clear();
        todoListDetailsDaoConfig.getIdentityScope().clear();
        todoItemDaoConfig.getIdentityScope().clear();
        todoItemContentDaoConfig.getIdentityScope().clear();
        todoItemRankDaoConfig.getIdentityScope().clear();
        myScheduleItemDaoConfig.getIdentityScope().clear();
        noteDaoConfig.getIdentityScope().clear();
        userLikeDaoConfig.getIdentityScope().clear();
        eventConnectionDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the DAO built in the constructor; the fields are final, so the result
     * never changes and is never null once construction has finished.
     */
    public MessageDao getMessageDao() {
        return messageDao;
    }

    public TaskDao getTaskDao() {
        return taskDao;
    }

    public MysTaskDao getMysTaskDao() {
        return mysTaskDao;
    }

    public AlertDao getAlertDao() {
        return alertDao;
    }

    public MysAlertDao getMysAlertDao() {
        return mysAlertDao;
    }

    public GuideMenuStateDao getGuideMenuStateDao() {
        return guideMenuStateDao;
    }

    public CurrentUserDao getCurrentUserDao() {
        return currentUserDao;
    }

    public ProviderAccountDao getProviderAccountDao() {
        return providerAccountDao;
    }

    public TodoListDao getTodoListDao() {
        return todoListDao;
    }

    public TodoListDetailsDao getTodoListDetailsDao() {
        return todoListDetailsDao;
    }

    public TodoItemDao getTodoItemDao() {
        return todoItemDao;
    }

    public TodoItemContentDao getTodoItemContentDao() {
        return todoItemContentDao;
    }

    public TodoItemRankDao getTodoItemRankDao() {
        return todoItemRankDao;
    }

    public MyScheduleItemDao getMyScheduleItemDao() {
        return myScheduleItemDao;
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

    public UserLikeDao getUserLikeDao() {
        return userLikeDao;
    }

    public EventConnectionDao getEventConnectionDao() {
        return eventConnectionDao;
    }
}
