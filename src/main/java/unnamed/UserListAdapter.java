package unnamed;

/** Rows of a fans (type 0) or follows (type 1) list: name and description; both look alike. */
public class UserListAdapter extends TwoLineAdapter<UserInfo> {

    public UserListAdapter(int listType) {
    }

    @Override
    protected String title(UserInfo item) {
        return item.nickname;
    }

    @Override
    protected String detail(UserInfo item) {
        return item.description;
    }
}
