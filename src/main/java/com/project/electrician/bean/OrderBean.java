/*
 * Holds one repair order as parsed from the backend, with nested feedback, two fault types and the
 * owning user, all through read-only getters. Every nested class is Serializable as well, so the
 * whole object graph can travel in an Intent extra, as OrdersListFragment does with the key
 * OrderBean.
 */
package com.project.electrician.bean;

import java.io.Serializable;

// Field names are the backend's JSON names (parsed by Gson).
public class OrderBean implements Serializable {
    private int id;
    private String orderNo;
    /**
     * OrdersListFragment uses state minus one to index its SCREENS array of four detail screens.
     * For example, state 3 opens OrderDetailActivity.
     */
    private int state;
    private String description;
    private double price;
    private long createTime;
    private String image, video, audio, contactTel, contactAddress;
    private Feedback feedback;
    /**
     * These are two separate FaultType objects that each carry only a name. Either may be null
     * when the answer omits it.
     */
    private FaultType faultType1, faultType2;
    private User user;

    public int getId() { return id; }
    public String getOrderNo() { return orderNo; }
    public int getState() { return state; }
    public String getDescription() { return description; }
    public double getPrice() { return price; }
    public long getCreateTime() { return createTime; }
    public String getImage() { return image; }
    public String getVideo() { return video; }
    public String getAudio() { return audio; }
    public String getContactTel() { return contactTel; }
    public String getContactAddress() { return contactAddress; }
    public Feedback getFeedback() { return feedback; }
    public FaultType getFaultType1() { return faultType1; }
    public FaultType getFaultType2() { return faultType2; }
    public User getUser() { return user; }

    /**
     * Feedback keeps its own description, price and numeric createTime, alongside time and place,
     * which are held as plain strings.
     */
    public static class Feedback implements Serializable {
        private String description;
        private double price;
        private long createTime;
        private String time;
        private String place;

        public String getDescription() { return description; }
        public double getPrice() { return price; }
        public long getCreateTime() { return createTime; }
        public String getTime() { return time; }
        public String getPlace() { return place; }
    }

    public static class FaultType implements Serializable {
        private String name;

        public String getName() { return name; }
    }

    /**
     * Only the user's id is kept from the nested user object.
     */
    public static class User implements Serializable {
        private int id;

        public int getId() { return id; }
    }
}
