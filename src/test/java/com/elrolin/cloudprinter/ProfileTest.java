package com.elrolin.cloudprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrolin.cloudprinter.activity.EditUserInfoActivity;
import com.elrolin.cloudprinter.activity.FeedBackActivity;
import com.elrolin.cloudprinter.activity.MainTabActivity;
import com.elrolin.cloudprinter.activity.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Jobs 9 and 10: the profile and its edit, and feedback, from the 我的 tab.
 */
public class ProfileTest extends AppTestBase {

    @Before
    public void logIn() throws Exception {
        logIn("13812345678", "secret1");
    }

    @Test
    public void theProfileIsShownAndEdited() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        click(main, R.id.tab_mine);
        click(main, R.id.mine_userinfo);
        UserInfoActivity info = next(main, UserInfoActivity.class);
        waitFor(() -> "13812345678".equals(text(info, R.id.userPhone_tv)));
        assertEquals("小明", text(info, R.id.userName_tv));

        click(info, R.id.header_right_btn);
        EditUserInfoActivity edit = next(info, EditUserInfoActivity.class);
        waitFor(() -> "小明".equals(text(edit, R.id.edit_userName)));
        type(edit, R.id.edit_realName, "王小明");
        type(edit, R.id.edit_studentNumber, "2026001");
        click(edit, R.id.header_right_btn);
        waitForToast("修改成功");
        assertTrue(edit.isFinishing());

        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(() -> "王小明".equals(text(again, R.id.realName_tv)));
        assertEquals("2026001", text(again, R.id.studentNumber_tv));
    }

    @Test
    public void feedbackNeedsContentAndReachesTheServer() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        click(main, R.id.tab_mine);
        click(main, R.id.mine_feedback);
        FeedBackActivity feedback = next(main, FeedBackActivity.class);
        click(feedback, R.id.header_right_btn);
        waitForToast("反馈内容必填");

        type(feedback, R.id.feedback_email_tv, "xm@example.com");
        type(feedback, R.id.feedback_content_tv, "希望增加双面打印");
        click(feedback, R.id.header_right_btn);
        waitForToast("提交成功");
        assertTrue(feedback.isFinishing());
        assertTrue(console.toString("UTF-8").contains("<xm@example.com>: 希望增加双面打印"));
    }
}
