/*
 * Message types for change notifications, written as public nested classes plus one enum. Most of
 * them have no fields, so the type alone says what changed. The rest carry the changed object, a
 * date, counts or text in public fields that the constructor fills once. FragmentBase shows the
 * receiving pattern: a method named onEventMainThread that takes the message type as its one
 * parameter.
 */
package com.vellavo.tw.base;

import com.baidu.location.BDLocation;
import com.vellavo.tw.model.Order;
import com.vellavo.tw.model.User;

public class Event {
  /**
   * Carries the changed User; since the field is public and not final, any receiver can replace it
   * for the receivers that follow.
   */
  public static class UserPorChangedEvent {
    public User mUser;

    public UserPorChangedEvent(User user) {
      this.mUser = user;
    }
  }

  /**
   * Has no payload; receivers have to reload whatever friend state they need.
   */
  public static class FriendStateChangedEvent {
    public FriendStateChangedEvent() {
    }
  }

  public static class LocationChangedEvent {
    public BDLocation location;

    public LocationChangedEvent(BDLocation location) {
      this.location = location;
    }
  }

  /**
   * Names the tabs index, worthgo, worthbuy, worthlook and mine, plus fun; reordering the
   * constants changes their ordinal() values, 0 to 5.
   */
  public static enum CheckChangedEvent {
    index, worthgo, worthbuy, worthlook, mine,
    /** A request to show the worthgo tab. */
    fun;
  }

  /**
   * DingdanEvent and DingdanChangedEvent both wrap a single Order and differ only in type, so a
   * receiver picks between them by the parameter type it declares.
   */
  public static class DingdanEvent {
    public Order thisOrder;

    public DingdanEvent(Order order) {
      this.thisOrder = order;
    }
  }

  public static class DingdanChangedEvent {
    public Order thisOrder;

    public DingdanChangedEvent(Order order) {
      this.thisOrder = order;
    }
  }

  public static class DateChangedEvent {
    public long date;

    public DateChangedEvent(long date) {
      this.date = date;
    }
  }

  /**
   * The payload is an int, even though the field is named str.
   */
  public static class FunChangedEvent {
    public int str;

    public FunChangedEvent(int str) {
      this.str = str;
    }
  }

  public static class SearchEvent {
    public String str;

    public SearchEvent(String str) {
      this.str = str;
    }
  }

  public static class AddressChangedEvent {

  }

  /**
   * The constructor takes the like count first and the unlike count second; a call that swaps them
   * compiles anyway and swaps the counts.
   */
  public static class GoodsLikeChangedEvent {
    public int count_like;
    public int count_unlike;

    public GoodsLikeChangedEvent(int like, int unlike) {
      this.count_like = like;
      this.count_unlike = unlike;
    }
  }

  // #########################################################################

  /**
   * 有新消息了。
   */
  public static class NewMessageEvent {
  }

  /**
   * 筛选条件改变了
   */
  public static class FilterChangedEvent {
  }

  /**
   * 性别改变了
   */
  public static class GenderChangedEvent {
  }

  /**
   * 年龄改变了
   */
  public static class AgeChangedEvent {
  }

  public static class EventChangedEvent {
  }

  public static class CouponChangedEvent {
  }

  public static class PopCouponUnlogEvent {
  }

  /**
   * 有网络了。
   */
  public static class NetworkChangedEvent {
  }

  /**
   * 有未收到的消息数量改变了
   */
  public static class UnreadChangedEvent {
  }

  public static class AccountChangedEvent {
  }

  public static class CityChangedEvent {
  }

  /**
   * 发出去的评论有了结果
   */
  public static class NewCommentChangedEvent {
  }

  /**
   * cell上鼓掌通过了
   */
  public static class CellQuguoChangedEvent {
  }

  /**
   * 详情上鼓掌通过了
   */
  public static class DetailQuguoChangedEvent {
  }

  /**
   * 发展值变化
   */
  public static class GrowValueChangedEvent {
  }

  /**
   * 牛点变化
   */
  public static class CoinChangedEvent {
  }

  /**
   * ServerConst变化
   */
  public static class ServerConstChangedEvent {
  }

  /**
   * 我的tab需要刷新
   */
  public static class MineChangedEvent {
  }

  public static class AccountSettingChangedEvent {
  }
}
