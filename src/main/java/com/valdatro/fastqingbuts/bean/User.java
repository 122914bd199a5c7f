/*
 * Holds a user's uuid, nickname and head image URL, with Lombok-generated accessors and
 * constructors.
 */
package com.valdatro.fastqingbuts.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class User {
    public String uuid;
    public String nickName;
    public String headImgUrl;
}
