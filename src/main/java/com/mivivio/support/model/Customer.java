package com.mivivio.support.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.mivivio.support.controller._library.util.ObjectUtil;

import java.util.Calendar;

/**
 * Persisted as the Customer table. Only serverId, name, lastname, email and gdprAccepted are
 * declared notNull, so those must hold values before the row is saved; every other column may stay
 * null.
 */
@Table( name = "Customer" )
public class Customer extends Model {


    /**
     * Id of this customer on the server side, as opposed to the local row id that Model assigns;
     * CustomerRepository.findByServerId searches this column.
     */
    @Column( name = "serverId", notNull = true )
    private Integer serverId;

    @Column( name = "zendesk_id", notNull = false )
    private Long zendeskId;

    @Column( name = "newsletter", notNull = false )
    private Boolean newsletter;

    @Column( name = "sex", notNull = false )
    private Boolean sex;

    @Column( name = "name", notNull = true )
    private String name;

    @Column( name = "lastname", notNull = true )
    private String lastname;

    /**
     * Stored and settable through the column mapping, but no getter or setter here reads it and
     * none of the isEqual methods compare it.
     */
    @Column( name = "password", notNull = false )
    private String password;

    @Column( name = "email", notNull = true )
    private String email;

    @Column( name = "nif", notNull = false )
    private String nif;

    /**
     * Kept as a Calendar; only isEqualProfile reads it here.
     */
    @Column( name = "birth_date", notNull = false )
    private Calendar birthDate;

    //Address fields

    @Column( name = "addressId", notNull = false )
    private Integer addressId;

    /**
     * The a_ prefixed columns hold one flattened address next to the profile, with its own a_name
     * and a_lastname separate from the customer's name and lastname.
     */
    @Column( name = "a_lastname", notNull = false )
    private String a_lastname;

    @Column( name = "a_name", notNull = false )
    private String a_name;

    @Column( name = "a_company", notNull = false )
    private String a_company;

    @Column( name = "a_address_2", notNull = false )
    private String a_address_2;

    @Column( name = "a_address_3", notNull = false )
    private String a_address_3;

    @Column( name = "a_address_1", notNull = false )
    private String a_address_1;

    @Column( name = "a_address_4", notNull = false )
    private String a_address_4;

    @Column( name = "a_city", notNull = false )
    private String a_city;

    /**
     * Stored as a String even though it is an id; the getter turns null into "-1".
     */
    @Column( name = "a_country_id", notNull = false )
    private String a_country_id;

    @Column( name = "a_region_id", notNull = false )
    private Integer a_region_id;

    @Column( name = "a_zip", notNull = false )
    private String a_zip;

    @Column( name = "a_phone", notNull = false )
    private String a_phone;

    @Column( name = "a_fax", notNull = false )
    private String a_fax;

    /**
     * Consent flag, declared notNull, so it must be set before a save; neither it nor gdprDate is
     * part of any isEqual comparison.
     */
    @Column( name = "gdprAccepted", notNull = true )
    private Boolean gdprAccepted;

    @Column( name = "gdprDate", notNull = false )
    private Calendar gdprDate;

    //Constructors
    public Customer( ) {
    }




    //Getters & Setters
    public Integer getServerId( )
    {

        return serverId;
    }

    /**
     * Takes a primitive int, so this setter can never store null, but the getter returns Integer
     * and is null until it is called.
     */
    public void setServerId( int serverId )
    {
        this.serverId = serverId;
    }




    public Calendar getBirthDate( )
    {
        return birthDate;
    }

    public void setBirthDate( Calendar birthDate )
    {
        this.birthDate = birthDate;
    }

    public String getEmail( )
    {
        return email;
    }

    public void setEmail( String email )
    {
        this.email = email;
    }

    public String getLastname( )
    {
        return lastname;
    }

    public void setLastname( String lastname )
    {
        this.lastname = lastname;
    }

    public String getName( )
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getNif( )
    {
        return nif;
    }

    public void setNif( String nif )
    {
        this.nif = nif;
    }

    public Boolean getSex( )
    {
        return sex;
    }

    public void setSex( Boolean sex )
    {
        this.sex = sex;
    }

    public Boolean getNewsletter( )
    {
        return newsletter;
    }

    public void setNewsletter( Boolean newsletter )
    {
        this.newsletter = newsletter;
    }


    public Long getZendeskId( )
    {
        return zendeskId;
    }

    public void setZendeskId( Long zendeskId )
    {
        this.zendeskId = zendeskId;
    }


    public String getA_zip( ) {
        return a_zip;
    }

    public void setA_zip( String a_zip ) {
        this.a_zip = a_zip;
    }

    public String getA_address_2( )
    {
        return a_address_2;
    }

    public void setA_address_2( String a_address_2 )
    {
        this.a_address_2 = a_address_2;
    }

    public String getA_address_3( )
    {
        return a_address_3;
    }

    public void setA_address_3( String a_address_3 )
    {
        this.a_address_3 = a_address_3;
    }

    public String getA_address_4( )
    {
        return a_address_4;
    }

    public void setA_address_4( String a_address_4 )
    {
        this.a_address_4 = a_address_4;
    }

    public String getA_city( )
    {
        return a_city;
    }

    public void setA_city( String a_city )
    {
        this.a_city = a_city;
    }

    public String getA_company( )
    {
        return a_company;
    }

    public void setA_company( String a_company )
    {
        this.a_company = a_company;
    }

    /**
     * Callers always get a string: an unset country becomes "-1" rather than null.
     */
    public String getA_country_id( )
    {
        // isEqualAddress compares the raw field, not this getter, so a null field against an
        // argument of "-1" is reported as different.
        return ( ( a_country_id == null ) ? "-1" : a_country_id );
    }

    public void setA_country_id( String a_country_id )
    {
        this.a_country_id = a_country_id;
    }

    public String getA_fax( )
    {
        return a_fax;
    }

    public void setA_fax( String a_fax )
    {
        this.a_fax = a_fax;
    }

    public String getA_name( )
    {
        return a_name;
    }

    public void setA_name( String a_name )
    {
        this.a_name = a_name;
    }

    public String getA_phone( )
    {
        return a_phone;
    }

    public void setA_phone( String a_phone )
    {
        this.a_phone = a_phone;
    }

    public Integer getA_region_id( ) {
        return a_region_id;
    }

    public void setA_region_id( Integer a_region_id ) {
        this.a_region_id = a_region_id;
    }
    public String getA_lastname( ) {
        return a_lastname;
    }

    public void setA_lastname( String a_lastname ) {
        this.a_lastname = a_lastname;
    }

    public String getA_address_1( ) {
        return a_address_1;
    }

    public void setA_address_1( String a_address_1 ) {
        this.a_address_1 = a_address_1;
    }

    public Integer getAddressId( ) {
        return addressId;
    }

    public void setAddressId( Integer addressId ) {
        this.addressId = addressId;
    }




    /**
     * Boxed Boolean, so this returns null until set, even though the column is declared notNull.
     */
    public Boolean getGdprAccepted( ) {
        return gdprAccepted;
    }

    public void setGdprAccepted( Boolean gdprAccepted ) {
        this.gdprAccepted = gdprAccepted;
    }

    public Calendar getGdprDate( ) {
        return gdprDate;
    }

    public void setGdprDate( Calendar gdprDate ) {
        this.gdprDate = gdprDate;
    }

    /**
     * Parameters are in alphabetical order, not field order, so callers must pass them by that
     * order; a swapped pair of String arguments compiles and simply compares the wrong fields.
     * password, gdprAccepted and gdprDate are not compared, so a change to only those leaves the
     * result true.
     */
    public boolean isEqual( String a_address_1,
                            String a_address_2,
                            String a_address_3,
                            String a_address_4,
                            String a_city,
                            String a_company,
                            String a_country_id,
                            String a_fax,
                            String a_lastname,
                            String a_name,
                            String a_phone,
                            Integer a_region_id,
                            String a_zip,
                            Integer addressId,
                            Calendar birthDate,
                            String email,
                            String lastname,
                            String name,
                            Boolean newsletter,
                            String nif,
                            Integer serverId,
                            Boolean sex,
                            Long zendeskId ) {

         // The address and the profile, as isEqualAddress and isEqualProfile compare them, and the
         // Zendesk id.
         return isEqualAddress( a_address_1, a_address_2, a_address_3, a_address_4, a_city, a_company, a_country_id,
                         a_fax, a_lastname, a_name, a_phone, a_region_id, a_zip, addressId ) &&
                 isEqualProfile( birthDate, email, lastname, name, newsletter, nif, serverId, sex ) &&
                 ObjectUtil.equal( this.zendeskId, zendeskId );
    }

    /**
     * Fourteen fields in the a_ address block plus addressId. The && chain stops at the first
     * mismatch, so later fields are not examined once one differs.
     */
    public boolean isEqualAddress( String a_address_1,
                                   String a_address_2,
                                   String a_address_3,
                                   String a_address_4,
                                   String a_city,
                                   String a_company,
                                   String a_country_id,
                                   String a_fax,
                                   String a_lastname,
                                   String a_name,
                                   String a_phone,
                                   Integer a_region_id,
                                   String a_zip,
                                   Integer addressId ) {

        // Null-tolerant comparison of the address fields only; two nulls count as equal.
        return ObjectUtil.equal( this.a_address_1, a_address_1 ) &&
               ObjectUtil.equal( this.a_address_2, a_address_2 ) &&
               ObjectUtil.equal( this.a_address_3, a_address_3 ) &&
               ObjectUtil.equal( this.a_address_4, a_address_4 ) &&
               ObjectUtil.equal( this.a_city, a_city ) &&
               ObjectUtil.equal( this.a_company, a_company ) &&
               ObjectUtil.equal( this.a_country_id, a_country_id ) &&
               ObjectUtil.equal( this.a_fax, a_fax ) &&
               ObjectUtil.equal( this.a_lastname, a_lastname ) &&
               ObjectUtil.equal( this.a_name, a_name ) &&
               ObjectUtil.equal( this.a_phone, a_phone ) &&
               ObjectUtil.equal( this.a_region_id, a_region_id ) &&
               ObjectUtil.equal( this.a_zip, a_zip ) &&
               ObjectUtil.equal( this.addressId, addressId );
    }


    /**
     * Compares the eight profile fields; zendeskId is left to isEqual, and password and the
     * consent fields are not compared anywhere.
     */
    public boolean isEqualProfile(
                            Calendar birthDate,
                            String email,
                            String lastname,
                            String name,
                            Boolean newsletter,
                            String nif,
                            Integer serverId,
                            Boolean sex )
    {
        // Each pair goes through ObjectUtil.equal in the same way as the address fields; the first
        // mismatch ends the chain with false.
        return ObjectUtil.equal( this.birthDate, birthDate ) &&
                ObjectUtil.equal( this.lastname, lastname ) &&
                ObjectUtil.equal( this.email, email ) &&
                ObjectUtil.equal( this.name, name ) &&
                ObjectUtil.equal( this.newsletter, newsletter ) &&
                ObjectUtil.equal( this.nif, nif ) &&
                ObjectUtil.equal( this.serverId, serverId ) &&
                ObjectUtil.equal( this.sex, sex );
    }

}
