/*
 * Holds a list of uuid strings and an int n, with Lombok-generated accessors and constructors.
 */
package com.valdatro.fastqingbuts.bean;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class OpenFileData {
    public List<String> uuids;
    public int n;
}
