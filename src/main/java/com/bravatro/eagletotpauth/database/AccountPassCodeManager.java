/*
 * Keeps the in-memory list and id index in step with the AccountPassCode table: each write goes to
 * the DAO first, then to the cache, and the list is kept so each account's position equals its
 * rankId. A SQLException is printed and swallowed, so callers get no failure signal and the steps
 * after the failing call are skipped.
 */
package com.bravatro.eagletotpauth.database;

import android.text.TextUtils;

import com.bravatro.eagletotpauth.bean.AccountPassCode;
import com.bravatro.eagletotpauth.utils.EventBusConst;
import com.bravatro.eagletotpauth.utils.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton cache of accounts ordered by rankId, plus an index from id to account. Changes post
 * EventBusConst's ADD_SUCCESS, DELETE_SUCCESS and UPDATE_SUCCESS on EventBus. initData must run
 * before any other method.
 */
public class AccountPassCodeManager {
    private HashMap<Integer, AccountPassCode> accountPassCodeIndex = null;
    private static AccountPassCodeManager _instance = null;
    private List<AccountPassCode> accounts;

    private AccountPassCodeManager() {
    }

    public static AccountPassCodeManager getInstance() {
        if (_instance == null) {
            _instance = new AccountPassCodeManager();
        }
        return _instance;
    }

    public void initData() {
        if (accountPassCodeIndex == null)
            accountPassCodeIndex = new HashMap<Integer, AccountPassCode>();
        else
            accountPassCodeIndex.clear();
        // On a failed query the assignment below never happens, so accounts keeps its previous
        // list, or this empty one on the first run.
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        try {
            accounts = this.getHelper().getAccountListDao().queryBuilder().orderBy("rankId", true).query();
            for (AccountPassCode accountPassCode : accounts) {
                accountPassCodeIndex.put(accountPassCode.getId(), accountPassCode);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addAccount(final AccountPassCode accountPassCode) {
        try {
            this.getHelper().getAccountListDao().create(accountPassCode);
            // Indexed only after create, because create is what fills in the generated id.
            this.accountPassCodeIndex.put(accountPassCode.getId(), accountPassCode);
            // New accounts go first. updateRankId then renumbers the rest, saving each shifted row
            // and posting UPDATE_SUCCESS for it, before ADD_SUCCESS is posted.
            accounts.add(0, accountPassCode);
            updateRankId();
            EventBus.getDefault().post(EventBusConst.ADD_SUCCESS);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list slot comes from rankId, so rankId must be a valid index of accounts; rankId 2
     * replaces the entry at index 2, and an out-of-range rankId throws from List.set, which is not
     * caught here.
     */
    public void updateAccount(AccountPassCode accountPassCode) {
        if (accountPassCode != null) {
            try {
                this.getHelper().getAccountListDao().update(accountPassCode);
                accounts.set((int) accountPassCode.getRankId(), accountPassCode);
                accountPassCodeIndex.put(accountPassCode.getId(), accountPassCode);
                EventBus.getDefault().post(EventBusConst.UPDATE_SUCCESS);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public List<AccountPassCode> getAccountList() {
        List<AccountPassCode> list = new ArrayList<>();
        // Repairs any account whose rankId differs from its position or whose color is empty,
        // saving it without posting events; a rank mismatch also replaces an existing color.
        // Example after a version 1 upgrade with three rows, all rankId 0 and no color: index 0
        // only gets a color, while indexes 1 and 2 get rankId 1 and 2 plus colors.
        for (int i = 0; i < accounts.size(); i++) {
            if (i != accounts.get(i).getRankId() || TextUtils.isEmpty(accounts.get(i).getColor())) {
                accounts.get(i).setRankId(i);
                accounts.get(i).setColor(Utils.getRandColorFromSecret(accounts.get(i).getSecret()));
                updateAccountForRankIdOrColor(accounts.get(i));
            }
        }
        // Returns a copy, so callers reordering or trimming it do not change the cache.
        list.addAll(accounts);
        return list;
    }

    public void delete(AccountPassCode accountPassCode) {
        // Lookup is by id, so an account never stored or already deleted is ignored.
        AccountPassCode _account = this.accountPassCodeIndex.get(accountPassCode.getId());
        if (_account != null) {
            try {
                this.getHelper().getAccountListDao().deleteById(_account.getId());
                this.accountPassCodeIndex.remove(_account.getId());
                // AccountPassCode does not override equals, so this removes the list entry only
                // when it is the very same object.
                accounts.remove(accountPassCode);
                updateRankId();
                EventBus.getDefault().post(EventBusConst.DELETE_SUCCESS);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新序号
     */
    public void updateRankId() {
        // Each shifted account is saved through updateAccount, which posts one UPDATE_SUCCESS per
        // change. Example: deleting index 1 of [A, B, C] leaves C at index 1 with rankId 2, so C
        // gets rankId 1 and one update.
        for (int i = 0; i < accounts.size(); i++) {
            AccountPassCode accountPassCode = accounts.get(i);
            if (i != accountPassCode.getRankId()) {
                accountPassCode.setRankId(i);
                updateAccount(accountPassCode);
            }
        }
    }

    /**
     * 获取数据库引用
     */
    public DatabaseHelper getHelper() {
        return DaoManager.Instance().getHelper();
    }

    /**
     * 互换RankId
     */
    public void switchRankId(int fromPosition, int toPosition) {
        // Swaps two entries in both list and database without posting events; for (0, 2) on [A, B,
        // C], A gets rankId 2, C gets rankId 0, the list becomes [C, B, A] and B is untouched.
        AccountPassCode account = accounts.get(fromPosition);
        AccountPassCode targetaccount = accounts.get(toPosition);
        account.setRankId(toPosition);
        updateAccountForRankIdOrColor(account);
        targetaccount.setRankId(fromPosition);
        updateAccountForRankIdOrColor(targetaccount);
        accounts.set(fromPosition, targetaccount);
        accounts.set(toPosition, account);
    }

    /**
     * 更新Color RankId
     */
    public void updateAccountForRankIdOrColor(AccountPassCode accountPassCode) {
        // Saves only the database row: the cache and index are not touched and no event is posted.
        if (accountPassCode != null) {
            try {
                this.getHelper().getAccountListDao().update(accountPassCode);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
